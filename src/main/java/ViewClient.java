/*
 * Runs the shared lesson view. init reads the labels, page and host/port params, builds the board
 * and the controls, and connects through a TalkThread. Each local action (a button, an arrow key,
 * the page list or a mouse drag) changes page, frame, blank or lines here and sends the matching
 * message. handleMessage applies the same messages when they come from the group. handleMessage
 * runs on the TalkThread's reader thread while input runs on the AWT event thread, so the quiz
 * dialog and quiz results are passed to other threads, and paint locks lines.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The lesson viewer that VisitFrame runs: shows the lesson's pages, their
 * frames and the lines drawn over them, and keeps them the same in every
 * client of its group through the relay server.
 */
public class ViewClient extends Applet
	implements ViewParent, KeyListener, ActionListener, ItemListener {

    /** the running client, which ViewPlayback plays into */
    static ViewClient current;

    HTMLBrowserWindow hbw = null;
    HTMLBrowserWindow instnotes = null;

    TalkThread talk;
    String user;
    String labels[];
    /** frames[i]: the image files of page i+1 */
    String frames[][];
    int page = 0;
    int frame = 0;
    boolean blank = false;
    /** keep the drawing through the next page change */
    boolean keep = false;
    /** drawn lines, each {x1, y1, x2, y2} */
    Vector lines = new Vector();
    Board board;
    Label message;
    Choice pageChoice;
    Button prev, next, pagesButton, erase, notes, quiz;
    TextField url;
    FloatPanel fp;
    ViewDatasets vd = null;
    Dimension dim = new Dimension(300, 200);
    QuizMasterFrame qmf = null;
    String quizKey;

    public void init() {
	current = this;
	user = System.getProperty("user.name");

	// The comma-separated labels param sets the page count. Page i+1 takes its frames from param
	// page(i+1), split on commas with any spaces around them, or has no frames when that param is
	// absent.
	StringTokenizer st = new StringTokenizer(getParameter("labels"), ",");
	labels = new String[st.countTokens()];
	frames = new String[labels.length][];
	pageChoice = new Choice();
	for (int i = 0; i < labels.length; i++) {
	    labels[i] = st.nextToken().trim();
	    pageChoice.add(labels[i]);
	    String f = getParameter("page" + (i + 1));
	    frames[i] = (f == null) ? new String[0] : f.trim().split("\\s*,\\s*");
	}
	pageChoice.addItemListener(this);

	setLayout(new BorderLayout());
	message = new Label(" ");
	add("North", message);
	board = new Board();
	add("Center", board);

	Panel p1 = new Panel();
	p1.add(pageChoice);
	prev = button(p1, "Prev");
	next = button(p1, "Next");
	pagesButton = button(p1, "Pages");
	Panel p2 = new Panel();
	erase = button(p2, "Erase");
	notes = button(p2, "Notes");
	quiz = button(p2, "Quiz");
	p2.add(new Label("URL:"));
	url = new TextField(30);
	url.addActionListener(this);
	p2.add(url);
	Panel controls = new Panel();
	controls.setLayout(new GridLayout(2, 1));
	controls.add(p1);
	controls.add(p2);
	fp = new FloatPanel(this, controls);
	add("South", fp);

	addKeyListener(this);
	board.addKeyListener(this);

	try {
	    talk = new TalkThread(this, getParameter("host"),
				  Integer.parseInt(getParameter("port")));
	} catch (Exception e) {
	    System.out.println("Cannot connect to server: " + e);
	    // A failed connection ends the whole JVM, so talk is never null after this block.
	    System.exit(1);
	}
	talk.start();
	// Hello makes the server answer with Greetings and then CurrentGroups, and handleMessage turns
	// CurrentGroups into joining a group.
	talk.send("Hello:true");
	talk.send("UserId: " + user);
    }

    Button button(Panel p, String label) {
	Button b = new Button(label);
	b.addActionListener(this);
	p.add(b);
	return b;
    }

    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	if (source == prev) {
	    doPage(-1, page, false);
	} else if (source == next) {
	    doPage(1, page, false);
	} else if (source == pagesButton) {
	    // isDisplayable turns false once the window is disposed, so a closed datasets window is
	    // built anew, while an open one is only raised.
	    if (vd == null || !vd.isDisplayable()) {
		vd = new ViewDatasets(pageChoice, this, dim);
		vd.setSelected(page);
	    } else
		vd.toFront();
	} else if (source == erase) {
	    lines.removeAllElements();
	    board.repaint();
	    talk.send("Erase:");
	} else if (source == url) {
	    talk.send("ShowURL:" + url.getText());
	    // The URL is sent as typed, and each client resolves it against its own document base in
	    // showURL.
	    showURL(url.getText());
	} else if (source == notes) {
	    showNotes();
	} else if (source == quiz) {
	    sendQuiz();
	}
    }

    public void itemStateChanged(ItemEvent e) {
	doPage(0, pageChoice.getSelectedIndex(), false);
    }

    public void keyPressed(KeyEvent e) {
	switch (e.getKeyCode()) {
	    case KeyEvent.VK_RIGHT: doPage(1, page, false); break;
	    case KeyEvent.VK_LEFT: doPage(-1, page, false); break;
	    case KeyEvent.VK_UP: doFrame(1); break;
	    case KeyEvent.VK_DOWN: doFrame(-1); break;
	}
    }

    public void keyReleased(KeyEvent e) {}

    public void keyTyped(KeyEvent e) {}

    /**
     * Moves to page index+dir (dir 0: index), wrapping at either end, shows
     * it here and sends it to the group.
     */
    public void doPage(int dir, int index, boolean keepIt) {
	// With 3 labels, dir 1 from page 2 gives i 3, which wraps to 0, and dir -1 from page 0 wraps
	// to 2; dir 0 makes index the page, as the page list needs.
	int i = index + dir;
	if (i < 0) i = labels.length - 1;
	if (i >= labels.length) i = 0;
	// The one-shot keep flag set by setKeepGraphics is used by this page change and then reset.
	keepIt = keepIt || keep;
	keep = false;
	if (vd != null) vd.setKeepGraphics(false);
	// the frame is kept only when the page stays, as for the blackboard
	showPage(i, (i == page) ? frame : 0, keepIt, blank);
	// Sent after showPage, so page, frame and blank hold their new values. The layout must match
	// the Load parser in handleMessage, which never reads the label, so a label with spaces does
	// no harm.
	talk.send("Load: " + page + " frame " + frame + " keep " + keepIt
		  + " blank " + blank + " '" + labels[page] + "'");
    }

    void showPage(int i, int f, boolean keepIt, boolean b) {
	page = i;
	frame = f;
	blank = b;
	if (!keepIt) lines.removeAllElements();
	pageChoice.select(i);
	if (vd != null) vd.setSelected(i);
	fp.frameToFront();
	board.repaint();
    }

    public void doFrame(int dir) {
	int n = frames[page].length;
	// A page with no frames has nothing to step through, so frame stays as it is and nothing is
	// sent.
	if (n == 0) return;
	frame += dir;
	// With 4 frames, going up from 3 gives 0 and going down from 0 gives 3.
	if (frame >= n) frame = 0;
	if (frame < 0) frame = n - 1;
	board.repaint();
	talk.send("Frame: " + frame);
    }

    public void toggleBlank() {
	blank = !blank;
	// Resending the same page carries the new blank state to the group in its Load message.
	doPage(0, page, false);
    }

    public void setKeepGraphics(boolean state) {
	keep = state;
    }

    public void setGroupName(String name) {
	talk.send("GroupName:" + name);
    }

    public void setMessageImage(String s) {
	message.setText(s);
    }

    public void handleMessage(String s) {
	if (s.startsWith("CurrentGroups:")) {
	    // A group param skips the dialog and joins that group at once.
	    String g = getParameter("group");
	    if (g != null)
		setGroupName(g);
	    else {
		Component c = this;
		while (!(c instanceof Frame)) c = c.getParent();
		new GetGroupName((Frame)c, s, getParameter("suffix"), this);
	    }
	} else if (s.startsWith("Load:")) {
	    // Load: <index> frame <f> keep <true|false> blank <true|false> '<label>'
	    StringTokenizer t = new StringTokenizer(s, " ");
	    // Every other token is a keyword and is skipped: "Load: 2 frame 1 keep false blank true
	    // 'x'" gives page 2, frame 1, no keep and blank on.
	    t.nextToken();
	    int i = Integer.parseInt(t.nextToken());
	    t.nextToken();
	    int f = Integer.parseInt(t.nextToken());
	    t.nextToken();
	    boolean k = t.nextToken().equals("true");
	    t.nextToken();
	    showPage(i, f, k, t.nextToken().equals("true"));
	    // The answer goes to the group; ViewPlayIt waits up to five seconds for a load before its
	    // playback goes on.
	    talk.send("DoneLoad");
	} else if (s.startsWith("Frame:")) {
	    frame = Integer.parseInt(s.substring(6).trim());
	    board.repaint();
	} else if (s.startsWith("UserColorDraw:")) {
	    StringTokenizer t = new StringTokenizer(s.substring(14));
	    int l[] = new int[4];
	    for (int i = 0; i < 4; i++)
		l[i] = Integer.parseInt(t.nextToken());
	    lines.addElement(l);
	    board.repaint();
	} else if (s.startsWith("Erase:")) {
	    lines.removeAllElements();
	    board.repaint();
	} else if (s.startsWith("ShowURL:")) {
	    showURL(s.substring(8).trim());
	} else if (s.startsWith("Quiz:")) {
	    // Splitting on backquotes gives q[1] the sender, q[2] the question and q[3] the
	    // comma-separated choices, in the order sendQuiz builds them.
	    final String q[] = s.split("`");
	    // the dialog waits for the person, so it must not hold up the messages
	    new Thread(new Runnable() {
		public void run() {
		    answerQuiz(q);
		}
	    }).start();
	} else if (s.startsWith("Response:")) {
	    if (qmf != null) {
		// The -1 limit keeps a trailing empty field: "Response:ann`" gives ["ann", ""], so r[1]
		// exists even for an empty answer.
		final String r[] = s.substring(9).split("`", -1);
		final QuizMasterFrame q = qmf;
		// on the event thread: addResult locks the frame, then the tree
		EventQueue.invokeLater(new Runnable() {
		    public void run() {
			q.addResult(r[0], r[1], quizKey);
			q.pack();
		    }
		});
	    }
	} else if (s.startsWith("Discuss:")) {
	    // Discuss:Dismiss blanks the message line with a space; any other text after the prefix is
	    // shown there.
	    setMessageImage(s.equals("Discuss:Dismiss") ? " " : s.substring(8).trim());
	}
    }

    /**
     * Opens the web page window on s, resolved against the document base, or
     * shows s in it when it is open.
     */
    void showURL(String s) {
	try {
	    URL u = new URL(getDocumentBase(), s);
	    if (hbw == null) {
		hbw = new HTMLBrowserWindow(u, 640, 480, "VISITview Web Page");
		hbw.addWindowListener(new ViewClientHbwCloser(this));
	    } else
		hbw.setLink(u);
	} catch (Exception e) {
	    // A bad URL or a failed window is reported on the status line instead of being thrown into
	    // the caller, which may be the reader thread.
	    showStatus("Cannot show " + s + ": " + e);
	}
    }

    void showNotes() {
	String n = getParameter("notes");
	if (n == null) {
	    showStatus("This lesson has no notes");
	} else if (instnotes != null) {
	    instnotes.toFront();
	} else {
	    try {
		instnotes = new HTMLBrowserWindow(new URL(getDocumentBase(), n), 640, 480,
						  "VISITview Instructor Notes");
		instnotes.addWindowListener(new ViewClientNotesCloser(this));
	    } catch (Exception e) {
		showStatus("Cannot show notes " + n + ": " + e);
	    }
	}
    }

    /**
     * Sends this page's quiz as Quiz:`user`question`choices`key and shows
     * the answers as they come.
     */
    void sendQuiz() {
	String q = getParameter("quiz" + (page + 1));
	if (q == null) {
	    showStatus("No quiz for this page");
	    return;
	}
	String s = "Quiz:`" + user + "`" + q;
	talk.send(s);
	// s is "Quiz:`user`" followed by the param, so f[4] is the param's third field. For "What does
	// red show?`rain,snow,hail`rain,hail", the key is "rain,hail".
	String f[] = s.split("`");
	quizKey = f[4];
	qmf = new QuizMasterFrame(talk, Color.white, Color.black, f);
	new Thread(qmf).start();
    }

    void answerQuiz(String q[]) {
	// Blocks until the person answers or cancels, which is why handleMessage runs it on its own
	// thread. A cancel returns null and sends nothing.
	Object a = JOptionPane.showInputDialog(this, q[2], "VISITview Quiz from " + q[1],
		JOptionPane.QUESTION_MESSAGE, null, q[3].split(","), null);
	if (a != null)
	    talk.send("Response:" + user + "`" + a);
    }

    /**
     * The page's current frame, or a blackboard, with the drawn lines; a
     * mouse drag draws.
     */
    class Board extends Canvas {
	/**
	 * Where the last segment ended. A press resets it, so a new drag does not join the previous
	 * one.
	 */
	int lastX, lastY;

	Board() {
	    addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
		    lastX = e.getX();
		    lastY = e.getY();
		    requestFocus();
		}
	    });
	    addMouseMotionListener(new MouseMotionAdapter() {
		public void mouseDragged(MouseEvent e) {
		    // Each drag event makes one segment from the previous point, keeps it here and sends
		    // it, so the group adds the same segment.
		    int l[] = {lastX, lastY, e.getX(), e.getY()};
		    lines.addElement(l);
		    talk.send("UserColorDraw: " + l[0] + " " + l[1] + " " + l[2] + " " + l[3]);
		    lastX = l[2];
		    lastY = l[3];
		    repaint();
		}
	    });
	}

	public void paint(Graphics g) {
	    if (blank) {
		g.setColor(Color.black);
		g.fillRect(0, 0, getWidth(), getHeight());
	    } else if (frame < frames[page].length) {
		// getImage loads in the background, and the board as observer repaints as the image
		// arrives.
		g.drawImage(ViewClient.this.getImage(getDocumentBase(), frames[page][frame]), 0, 0, this);
	    }
	    g.setColor(Color.red);
	    // Locking lines keeps another thread from changing it between size and elementAt.
	    synchronized (lines) {
		for (int i = 0; i < lines.size(); i++) {
		    int l[] = (int[])lines.elementAt(i);
		    g.drawLine(l[0], l[1], l[2], l[3]);
		}
	    }
	}
    }
}
