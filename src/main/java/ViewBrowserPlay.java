import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.net.URL;
import java.util.StringTokenizer;

/**
<code>ViewBrowserPlay</code> is a Frame, attached to an applet,
that responds to choices from a List of lesson pages.  For the selected page,
a <code>ViewPlayIt</code> object is created that actually does the playing.

@see Frame
@see ViewPlayIt
*/
public class ViewBrowserPlay extends Frame implements ViewParent, Runnable {

    ViewPlayIt vp1;
    Applet mom;
    TalkThread talk = null;
    Button next, prev, stop, quit;
    /**
     * -1 means nothing has played yet, so the first Next goes to page 0 and the first Prev wraps
     * to the last page.
     */
    int pagePointer = -1;
    boolean isPlaying = false;
    boolean signalStop = false;
    List pages;
    boolean shouldStop;
    int npages;
    String groupName;
    boolean isAutoMode = false;
    Color backColor;

    /**
     * Keeps the process alive until quit() sets shouldStop, checking once a second, then exits the
     * JVM with status 0.
     */
    public void run() {
	while (!shouldStop) {
	    try {
		Thread.sleep(1000);
		} catch (Exception e) {
		}
	    }
	System.out.println("VISITPlayback completed...");
	System.exit(0);
	}

    public ViewBrowserPlay(Applet mom, String groupName,
	    		   String host, int port) {
	super("VISITview Lesson Playback Control");

	shouldStop = false;
	// Auto mode starts on, so each finished page moves on to the next one.
	isAutoMode = true;
	this.mom = mom;

	pages = new List();

	this.groupName = "Unspecified";
	try {
	    this.groupName = groupName;

	    // The "labels" applet parameter is a comma-separated list of page names. If it is missing,
	    // the tokenizer throws and the process exits with status 1.
	    String pageNames = mom.getParameter("labels");
	    final StringTokenizer st =
			      new StringTokenizer(pageNames, ",");
	    npages = st.countTokens();
	    for (int i = 0; i < npages; i++) {
		pages.add(st.nextToken().trim());
	    }
	} catch (Exception e) {
	    System.out.println("Can't start:" + e);
	    System.exit(1);
	}

	Dimension dim = new Dimension(300, 200);
	setFont(new Font("sansserif", Font.PLAIN, 12));

	next = new Button("Next");
	prev = new Button("Prev");
	stop = new Button("Stop");
	stop.setEnabled(false);
	signalStop = false;
	quit = new Button("Close");

	Panel p = new Panel();
	p.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
	p.add(prev);
	p.add(next);
	p.add(new Label("      "));
	p.add(stop);
	p.add(new Label("      "));
	p.add(quit);

	setLayout(new BorderLayout(5, 5));
	add("South", p);
	add("Center", pages); 
	resize(dim);

	// Keeps the default button colour so the yellow stop highlight can be cleared later.
	backColor = stop.getBackground();

	try {
	    talk = new TalkThread(this, host, port);
	    talk.start();
	    talk.send("Hello:true [M]");
	} catch (Exception ex) {
	    System.out.println(ex);
	    talk = null;
	    System.exit(1);
	}

	// talk is non-null here because any failure above exits.
	talk.send("GroupName:" + this.groupName);

	setLocation(10, 10);
	show();
    }


    public boolean action(Event e, Object o) {

	if (e.target == prev) {

	    // need to mess with stopping presentation
	    if (isPlaying && !isAutoMode) {
		signalStop = true;
		if (vp1 != null) vp1.stop();
		// Spins until signalDone() clears isPlaying, so the old page has ended before the pointer
		// moves.
		while (isPlaying == true) {
		    try { Thread.sleep(200); } catch (Exception er1) { }
		}
	    }

	    // Wraps below zero to the last page. From the initial -1 this also lands on npages - 1.
	    pagePointer--;
	    if (pagePointer < 0) pagePointer = npages - 1;
	    playSelectedPage();

	} else if (e.target == next) {

	    // need to mess with stopping presentation
	    if (isPlaying && !isAutoMode) {
		signalStop = true;
		if (vp1 != null) vp1.stop();
		while (isPlaying == true) {
		    try { Thread.sleep(200); } catch (Exception er1) { }
		}
	    }

	    pagePointer++;
	    if (pagePointer >= npages) pagePointer = 0;
	    playSelectedPage();

	} else if (e.target == quit) {
	    quit();
	    return true;
	} else if (e.target == stop) {
	    // need to mess with stopping presentation
	    signalStop = true;
	    // Yellow marks a stop that was asked for but not yet confirmed. signalDone() puts
	    // backColor back.
	    stop.setBackground(Color.yellow);
	    pages.setEnabled(false);
	    if (vp1 != null) vp1.stop();
	}

	// Returning false lets unhandled events carry on to default handling.
	return false;

    }


    // need this here because cannot do action from a List
    public boolean handleEvent(Event evt) {
	if ( (evt.target == pages) && (evt.id == Event.LIST_SELECT) ) {
	    if (isPlaying) {
		// need to mess with stopping presentation
		signalStop = true;
		stop.setBackground(Color.yellow);
		stop.setEnabled(false);
		pages.setEnabled(false);
		if (vp1 != null) vp1.stop();
		while (isPlaying == true) {
		    try { Thread.sleep(200); } catch (Exception er1) { }
		}
	    }

	    // An event with no argument is passed on, after any playing page has been stopped.
	    if (evt.arg == null) return super.handleEvent(evt);

	    // isPlaying is false here either because nothing was playing or because the wait above has
	    // ended.
	    if (!isPlaying) {
		pagePointer = pages.getSelectedIndex();
		playSelectedPage();
		return true;
	    }
	}
	return super.handleEvent(evt);
    }


    /**
     * Sends the group name again each time the server reports its current groups.
     * A client's DoneLoad goes on to the page playing.
     */
    public void handleMessage(String ms) {
	if (ms.startsWith("CurrentGroups:")) {
	    talk.send("GroupName:" + groupName);
	} else if (ms.startsWith("DoneLoad")) {
	    doneLoad();
	}

	return;
    }

    public void setMessageImage(String s) {
	return;
    }

    public void showStatus(String s) {
	System.out.println("Status=" + s);
	return;
    }

    public void doneLoad() {
	if (vp1 != null) {
	    vp1.doneLoad();
	}
    }

    /**
    Tries to find and begin playing the audio and annotation files for the
    current page.  Playback runs on its own thread.
    */
    void playSelectedPage() {
	pages.select(pagePointer);
	// Example: pagePointer 0 loads autoplay/page1.au and autoplay/page1.ant relative to the
	// applet's document base.
	int pg = pagePointer + 1;
	System.out.println("getting page # " + pg);
	URL au, ant;

	try {

	    au = new URL(mom.getDocumentBase(), "autoplay/page" + pg + ".au");
	    ant = new URL(mom.getDocumentBase(), "autoplay/page" + pg + ".ant");

	    vp1 = new ViewPlayIt(mom, this, au, ant, talk);
	    new Thread(vp1).start();

	} catch (Exception e) {
	    System.out.println("Exception:" + e);
	    // nothing plays, so end as a stopped page does
	    signalStop = true;
	    signalDone();
	    return;
	}
	isPlaying = true;
	stop.setEnabled(true);
	stop.setBackground(backColor);

	// In auto-mode, should only be able to select from lists
	if (isAutoMode) {
	    next.setEnabled(false);
	    prev.setEnabled(false);
	    pages.setEnabled(true);
	    pages.select(pagePointer);
	}
    }

    public void setAutoMode(boolean mode) {
	isAutoMode = mode;
	if (!isAutoMode) {
	    next.setEnabled(true);
	    prev.setEnabled(true);
	}
    }

    /**
     * In auto mode with no stop requested, this waits 300 ms and plays the next page. Otherwise,
     * or after the last page, it ends playback and re-enables the controls.
     */
    public void signalDone() {
	if (isAutoMode && !signalStop) { // continue auto-mode
	    // in auto-mode, go on to present the next page
	    try { Thread.sleep(300); } catch (Exception ex) {}

	    pagePointer++;
	    // Playback does not loop: after the last page the pointer resets to 0 and stops there.
	    if (pagePointer >= npages) { // we're done
		pagePointer = 0;
		isPlaying = false;
		stop.setEnabled(false);
		stop.setBackground(backColor);
		next.setEnabled(true);
		prev.setEnabled(true);
		pages.setEnabled(true);
	    } else {
		playSelectedPage();
	    }
	} else {
	    isPlaying = false;
	    stop.setEnabled(false);
	    stop.setBackground(backColor);
	    next.setEnabled(true);
	    prev.setEnabled(true);
	    pages.setEnabled(true);
	}
	// Clears the stop request so the next page plays normally.
	signalStop = false;
    }

    /**
     * Removes this client from the server, stops talk and the player, and sets shouldStop so run()
     * exits. Exceptions are ignored so a null talk or vp1 cannot block shutdown.
     */
    void quit() {
	try {
	    talk.send("RemoveMe:");
	    talk.stop();
	} catch (Exception e) {
	}
	talk = null;

	signalStop = true;
	shouldStop = true;
	try {
	    vp1.stop();
	} catch (Exception vpe) { }

	try {
	    // Gives the player one second to stop before the window is disposed.
	    Thread.sleep(1000);
	} catch (Exception e) { }

	dispose();
    }
}
