/*
 * Drives a ViewClient, built inside a VisitFrame from a parameter table, against a relay server
 * that Listener starts for each test. A Listener joins the same group as a second member. Each
 * test acts on the client directly, or has the listener send a protocol line, and then checks one
 * of two things: the line the listener receives through next, which skips lines without the given
 * prefix, or the client's fields, polled with waitUntil where the client sends no reply. The tests
 * cover page and frame steps, drawing and erasing, the keep and blank flags, the torn-off control
 * panel, the ShowURL web window, stream keys and a quiz round trip between two clients.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/** ViewClient in a VisitFrame, as the program runs it, against a relay server. */
public class ViewClientTest {

    /**
     * Port of the relay server started afresh for each test; the client and every Listener connect
     * to it.
     */
    int port;
    ViewClient client;
    /**
     * Second member of group Lab: its talk sends protocol lines to the group, and next reads what
     * it has received.
     */
    Listener other;

    /**
     * Values are strings. labels names three pages, and page1 lists two images, so page index 0
     * has frames 0 and 1. quiz1 is question`choices`answer. The VisitFrame is not kept; tests
     * reach everything through the client's fields.
     */
    static ViewClient client(int port) {
	Hashtable h = new Hashtable();
	h.put("group", "Lab");
	h.put("labels", "1. One,2. Two,3. Three");
	h.put("page1", "one-a.png, one-b.png");
	h.put("quiz1", "Is it?`yes,no`yes");
	h.put("host", "localhost");
	h.put("port", "" + port);
	ViewClient c = new ViewClient();
	new VisitFrame(c, 640, 480, h);
	return c;
    }

    /**
     * Polls c every 50 ms, at most 100 times (about five seconds), and returns quietly when time
     * runs out, so the assertion after each call is what reports a timeout.
     */
    static void waitUntil(java.util.concurrent.Callable<Boolean> c) throws Exception {
	for (int i = 0; i < 100 && !c.call(); i++)
	    Thread.sleep(50);
    }

    @Before
    public void start() throws Exception {
	// The server must listen before the client and the listener connect. Waiting for the group
	// report Lab (2) means both members have joined before a test sends anything.
	port = Listener.startServer();
	client = client(port);
	other = new Listener(port, "Lab");
	other.waitForGroups("Lab (2)");
    }

    @Test
    public void followsAndLeadsTheGroup() throws Exception {
	// A page change goes to the group as a Load line holding the page index, frame, keep and blank
	// flags and the quoted label; index 1 pairs with '2. Two' and index 0 with '1. One'.
	client.doPage(1, 0, false);
	assertEquals("Load: 1 frame 0 keep false blank false '2. Two'", other.next("Load:"));
	client.doPage(1, 2, false);
	assertEquals("Load: 0 frame 0 keep false blank false '1. One'", other.next("Load:"));

	// On a Load from another member the client answers DoneLoad, and both its page field and the
	// page combo box move to index 2.
	other.talk.send("Load: 2 frame 0 keep false blank false '3. Three'");
	assertEquals("DoneLoad", other.next("DoneLoad"));
	assertEquals(2, client.page);
	assertEquals(2, client.pageChoice.getSelectedIndex());

	other.talk.send("Load: 0 frame 1 keep false blank false '1. One'");
	assertEquals("DoneLoad", other.next("DoneLoad"));
	assertEquals(1, client.frame);
	// A Frame line gets no reply, so the test polls the client's frame instead of waiting for a
	// message.
	other.talk.send("Frame: 0");
	waitUntil(() -> client.frame == 0);
	assertEquals(0, client.frame);
	// Stepping back from frame 0 of the two-image page gives frame 1, which the client both
	// applies and sends as a Frame line.
	client.doFrame(-1);
	assertEquals("Frame: 1", other.next("Frame:"));
	assertEquals(1, client.frame);

	// Each drawn line is kept as one int array in lines; index 2 holds the third number, 30.
	other.talk.send("UserColorDraw: 1 2 30 40");
	waitUntil(() -> client.lines.size() == 1);
	assertEquals(30, ((int[])client.lines.elementAt(0))[2]);
	other.talk.send("Erase:");
	waitUntil(() -> client.lines.size() == 0);
	assertEquals(0, client.lines.size());
    }

    @Test
    public void keepGraphicsAndBlackboard() throws Exception {
	// A line drawn before keep is set survives the page change, and the Load tells the group keep
	// true.
	client.lines.addElement(new int[] {1, 2, 3, 4});
	client.setKeepGraphics(true);
	client.doPage(1, 0, false);
	assertEquals("Load: 1 frame 0 keep true blank false '2. Two'", other.next("Load:"));
	assertEquals(1, client.lines.size());
	// keeping is for one page change only
	client.doPage(-1, 1, false);
	// Keep has reset, so this Load says keep false and the client's drawing is gone.
	assertEquals("Load: 0 frame 0 keep false blank false '1. One'", other.next("Load:"));
	assertEquals(0, client.lines.size());

	client.doFrame(1);
	client.lines.addElement(new int[] {1, 2, 3, 4});
	// Toggling blank resends the current page, with its frame 1, as a Load with blank true, and
	// clears the drawing.
	client.toggleBlank();
	assertEquals("Load: 0 frame 1 keep false blank true '1. One'", other.next("Load:"));
	assertTrue(client.blank);
	assertEquals(0, client.lines.size());
	// the page without images has no frames to step
	client.doPage(2, 0, false);
	client.doFrame(1);
	assertEquals(0, client.frame);
	// Blank stays true across the page change, and the empty poll shows that doFrame sent no Frame
	// line.
	assertEquals("Load: 2 frame 0 keep false blank true '3. Three'", other.next("Load:"));
	assertNull(other.lines.poll());
    }

    @Test
    public void tearsOffAndPutsBackTheControls() throws Exception {
	FloatPanel fp = client.fp;
	// The tear button moves the control panel into its own window and takes the FloatPanel out of
	// the client.
	fp.actionPerformed(new ActionEvent(fp.tear_button, ActionEvent.ACTION_PERFORMED, ""));
	Window f = (Window)fp.control_frame;
	assertSame(f, fp.control_panel.getParent());
	assertNull(fp.getParent());

	// Closing that window reverses the move: the panel returns to the FloatPanel, the FloatPanel
	// returns to the client, and the window is disposed.
	f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
	assertSame(fp, fp.control_panel.getParent());
	assertSame(client, fp.getParent());
	assertFalse(f.isDisplayable());
	// torn_off is private, so reflection reads it to check that the flag was reset too.
	Field torn = FloatPanel.class.getDeclaredField("torn_off");
	torn.setAccessible(true);
	assertFalse(torn.getBoolean(fp));
    }

    @Test
    public void showUrlOpensThenReusesTheWebWindow() throws Exception {
	// Two local HTML files let the web window load pages without a network.
	File a = File.createTempFile("first", ".html"), b = File.createTempFile("second", ".html");
	for (File f : new File[] {a, b}) {
	    FileWriter w = new FileWriter(f);
	    w.write("<html><body>" + f.getName() + "</body></html>");
	    w.close();
	}
	URL ua = a.toURI().toURL(), ub = b.toURI().toURL();
	// A ShowURL line from another member makes the client open an HTMLBrowserWindow and keep it in
	// hbw.
	other.talk.send("ShowURL:" + a.toURI());
	waitUntil(() -> client.hbw != null);
	HTMLBrowserWindow hbw = client.hbw;
	assertEquals(ua, hbw.htmlPane.getPage());

	// an address typed in the window joins the history, and Back goes to the page before it
	hbw.textfield.setText(b.toURI().toString());
	hbw.actionPerformed(new ActionEvent(hbw.textfield, ActionEvent.ACTION_PERFORMED, ""));
	// Back is enabled once the address is taken, before that page has loaded.
	assertTrue(hbw.backbutt.isEnabled());
	// pages load in the background
	waitUntil(() -> ub.equals(hbw.htmlPane.getPage()));
	hbw.actionPerformed(new ActionEvent(hbw.backbutt, ActionEvent.ACTION_PERFORMED, ""));
	waitUntil(() -> ua.equals(hbw.htmlPane.getPage()));
	assertEquals(ua, hbw.htmlPane.getPage());

	// A later ShowURL reuses the open window instead of opening another.
	other.talk.send("ShowURL:" + b.toURI());
	waitUntil(() -> ub.equals(hbw.htmlPane.getPage()));
	assertSame(hbw, client.hbw);
	assertEquals(ub, hbw.htmlPane.getPage());

	// Closing the window clears hbw, so the next ShowURL has to open a new one.
	hbw.dispatchEvent(new WindowEvent(hbw, WindowEvent.WINDOW_CLOSING));
	assertNull(client.hbw);

	// a window whose first page is missing still shows the next one
	other.talk.send("ShowURL:" + a.toURI() + ".missing");
	waitUntil(() -> client.hbw != null);
	other.talk.send("ShowURL:" + a.toURI());
	waitUntil(() -> ua.equals(client.hbw.htmlPane.getPage()));
	assertEquals(ua, client.hbw.htmlPane.getPage());
    }

    @Test
    public void noStreamsYetMeansNoKeys() {
	// A client that has shown no streams gives an empty key iterator.
	assertFalse(client.getAppletContext().getStreamKeys().hasNext());
    }

    @Test
    public void quizAnswersReachTheSender() throws Exception {
	// A second client joins, making three members; the group report confirms this before the quiz
	// goes out.
	ViewClient answering = client(port);
	other.waitForGroups("Lab (3)");
	client.sendQuiz();
	// A Quiz line carries, separated by backquotes, the sender's user and the quiz1 value
	// unchanged.
	assertEquals("Quiz:`" + client.user + "`Is it?`yes,no`yes", other.next("Quiz:"));

	// the answering client's dialog: pick "no" and confirm
	JDialog[] dialog = new JDialog[1];
	waitUntil(() -> {
	    for (Window w : Window.getWindows())
		if (w instanceof JDialog && w.isShowing()) dialog[0] = (JDialog)w;
	    return dialog[0] != null;
	});
	assertNotNull(dialog[0]);
	// Swing components are changed on the event dispatch thread, and invokeAndWait returns only
	// after the click has run.
	SwingUtilities.invokeAndWait(() -> {
	    ((JComboBox)find(dialog[0], JComboBox.class, null)).setSelectedItem("no");
	    ((JButton)find(dialog[0], JButton.class, "OK")).doClick();
	});
	// The reply is a Response line with the answering user and the chosen item.
	assertEquals("Response:" + answering.user + "`no", other.next("Response:"));

	Label[] result = new Label[1];
	// The sender's qmf window gets a numbered result label; red is expected for "no", which
	// differs from the quiz's answer yes.
	waitUntil(() -> (result[0] = (Label)find(client.qmf, Label.class, "1: ")) != null);
	assertEquals("1: " + answering.user + " = no", result[0].getText());
	assertEquals(Color.red, result[0].getForeground());
    }

    /** the first component of that class whose text starts with text (null: any) */
    static Component find(Container c, Class k, String text) {
	// Depth first: each component is tested before its children.
	for (Component x : c.getComponents()) {
	    // Only Label and JButton text is read. Any other component counts as empty text, so it
	    // matches only when text is null or empty.
	    String t = x instanceof Label ? ((Label)x).getText() : x instanceof JButton ? ((JButton)x).getText() : "";
	    if (k.isInstance(x) && (text == null || t.startsWith(text))) return x;
	    Component inner = x instanceof Container ? find((Container)x, k, text) : null;
	    if (inner != null) return inner;
	}
	return null;
    }
}
