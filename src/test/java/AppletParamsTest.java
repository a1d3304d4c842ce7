/*
 * Checks AppletParams and DoHTML on small lesson strings. Only params between an applet tag that
 * has both width and height and its closing tag are kept, names are lower-cased, and quoted,
 * single-quoted and bare values all parse.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import org.junit.Test;

public class AppletParamsTest {

    static ByteArrayInputStream in(String s) {
	return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void readsTheAppletTagAndItsParams() {
	String lesson = "<html><PARAM NAME=outside VALUE=no>\n"
	    + "<APPLET code=\"ViewClient\" Width=640 height='480'>\n"
	    + "<Param Name=\"Group\" value=Lab>\n"
	    + "<param name=quiz2 value=\"What does red show?`rain,snow,hail`rain,hail\">\n"
	    + "</applet><param name=after value=no></html>";
	Hashtable h = new Hashtable();
	assertTrue(new AppletParams(in(lesson)).tokenIt(h, false));
	assertEquals("640", h.get("width"));
	assertEquals("480", h.get("height"));
	assertEquals("Lab", h.get("group"));
	assertEquals("What does red show?`rain,snow,hail`rain,hail", h.get("quiz2"));
	// Four entries: width, height, group and quiz2. The params before the applet tag and after
	// /applet are left out.
	assertEquals(4, h.size());
	assertEquals("Lab", new DoHTML(in(lesson), false).getParam("group"));
    }

    @Test
    public void noAppletTagWithSizeIsRefused() {
	assertFalse(new AppletParams(in("<html><param name=group value=Lab></html>")).tokenIt(new Hashtable(), false));
	// An applet tag with a width but no height is skipped, so the param inside it is never read.
	assertFalse(new AppletParams(in("<applet code=ViewClient width=640><param name=group value=Lab></applet>"))
		    .tokenIt(new Hashtable(), false));
    }
}
