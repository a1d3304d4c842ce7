import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Plays one recorded page: sends the lines of its .ant file, each
 * "millis@message", at their times while its .au file plays, then tells
 * the ViewBrowserPlay that the page is done.
 */
public class ViewPlayIt implements Runnable, ActionListener {

    Applet mom;
    ViewBrowserPlay browser;
    URL au, ant;
    TalkThread talk;
    volatile boolean loaded = false;
    volatile boolean stopped = false;
    volatile boolean audioDone = false;

    public ViewPlayIt(Applet mom, ViewBrowserPlay browser, URL au, URL ant, TalkThread talk) {
	this.mom = mom;
	this.browser = browser;
	this.au = au;
	this.ant = ant;
	this.talk = talk;
    }

    public void run() {
	Vector times = new Vector(), messages = new Vector();
	try {
	    BufferedReader in = new BufferedReader(new InputStreamReader(ant.openStream(), "UTF-8"));
	    String line;
	    while ((line = in.readLine()) != null) {
		// Lines without '@' are skipped. A bad time ends the reading, but lines read before it are
		// still played.
		int i = line.indexOf("@");
		if (i < 0) continue;
		times.addElement(Long.valueOf(line.substring(0, i).trim()));
		messages.addElement(line.substring(i + 1));
	    }
	    in.close();
	} catch (Exception e) {
	    System.out.println("Annotation " + ant + ": " + e);
	}

	// the first line (the page's Load) goes at once; the client answers DoneLoad
	if (messages.size() > 0) {
	    talk.send((String)messages.elementAt(0));
	    waitForLoad(5000);
	}

	PlayAudioFile audio = new PlayAudioFile(au);
	// No audio counts as already finished.
	if (audio.fis != null) {
	    audio.addActionListener(this);
	    audio.start();
	} else
	    audioDone = true;

	// Times count from here, after the load wait. The first line's time is never used.
	long start = System.currentTimeMillis();
	for (int i = 1; i < messages.size() && !stopped; i++) {
	    long when = start + ((Long)times.elementAt(i)).longValue();
	    while (!stopped && System.currentTimeMillis() < when)
		sleep(Math.min(50, when - System.currentTimeMillis()));
	    if (!stopped) talk.send((String)messages.elementAt(i));
	}
	// The page ends only when its audio ends, even if every line has been sent.
	while (!stopped && !audioDone)
	    sleep(50);
	if (stopped) audio.stop();
	// Called even when stopped, so the browser always hears back.
	browser.signalDone();
    }

    /** waits until loaded or stopped, at most millis */
    void waitForLoad(long millis) {
	long end = System.currentTimeMillis() + millis;
	while (!loaded && !stopped && System.currentTimeMillis() < end)
	    sleep(50);
    }

    void sleep(long millis) {
	try {
	    // At least 1 ms, since a negative value would make Thread.sleep throw.
	    Thread.sleep(Math.max(millis, 1));
	} catch (InterruptedException e) {
	}
    }

    public void doneLoad() {
	loaded = true;
    }

    public void stop() {
	stopped = true;
    }

    /** PlayAudioFile's "Stop": the audio has ended */
    public void actionPerformed(ActionEvent e) {
	audioDone = true;
    }
}
