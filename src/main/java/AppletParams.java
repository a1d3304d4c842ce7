import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the applet tag of a lesson HTML file: its width and height, and
 * every param inside it.
 */
public class AppletParams {

    InputStream in;

    // a tag, and one name=value attribute inside it, quotes optional
    static final Pattern TAG = Pattern.compile("<\\s*(/?\\w+)((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>");
    /**
     * The value is in group 2, 3 or 4: double quotes, single quotes or bare.
     */
    static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    public AppletParams(InputStream in) {
	this.in = in;
    }

    /**
     * Puts width, height and each param (name in lower case) into h.
     * Returns false when there is no applet tag with a width and a height.
     */
    public boolean tokenIt(Hashtable h, boolean print) {
	String text;
	try {
	    // The whole stream is read at once. A read error is printed and counts as no applet found.
	    text = new String(in.readAllBytes(), "UTF-8");
	} catch (IOException e) {
	    System.out.println(e);
	    return false;
	}
	boolean inApplet = false, found = false;
	Matcher tag = TAG.matcher(text);
	while (tag.find()) {
	    String name = tag.group(1).toLowerCase();
	    // Only a closing tag after a sized applet ends the search, so params after it are never
	    // read.
	    if (name.equals("/applet") && found) break;
	    // Params before the applet tag, or in an applet without a size, are ignored.
	    if (!name.equals("applet") && !(inApplet && name.equals("param"))) continue;
	    Hashtable attrs = new Hashtable();
	    Matcher a = ATTR.matcher(tag.group(2));
	    while (a.find()) {
		String v = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
		// Attribute names are lower-cased. A repeated attribute keeps its last value.
		attrs.put(a.group(1).toLowerCase(), v);
	    }
	    if (name.equals("applet")) {
		if (attrs.get("width") == null || attrs.get("height") == null) continue;
		inApplet = found = true;
		put(h, "width", (String)attrs.get("width"), print);
		put(h, "height", (String)attrs.get("height"), print);
	    } else if (attrs.get("name") != null && attrs.get("value") != null) {
		// Only the param name is lower-cased; the value is kept as written. A repeated name keeps
		// the last value.
		put(h, ((String)attrs.get("name")).toLowerCase(), (String)attrs.get("value"), print);
	    }
	}
	return found;
    }

    void put(Hashtable h, String name, String value, boolean print) {
	h.put(name, value);
	if (print) System.out.println(name + " = " + value);
    }
}
