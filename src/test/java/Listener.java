import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test side of the relay: starts a server on a free port, and joins it as a
 * client that keeps every line it gets.
 */
class Listener implements ViewParent {

    LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    TalkThread talk;

    /** a ViewLocalServer on a free port, ready for clients */
    static int startServer() throws Exception {
	// Binding port 0 picks a free port, which is freed for the server to take.
	ServerSocket s = new ServerSocket(0);
	int port = s.getLocalPort();
	s.close();
	new Thread(new ViewLocalServer(port)).start();
	// Tries to connect for up to about 5 s (100 × 50 ms).
	for (int i = 0; i < 100; i++) {
	    try {
		new Socket("localhost", port).close();
		return port;
	    } catch (Exception e) {
		Thread.sleep(50);
	    }
	}
	throw new Exception("server did not start");
    }

    /** joins group (null: none) and waits until the server has it there */
    Listener(int port, String group) throws Exception {
	talk = new TalkThread(this, "localhost", port);
	talk.start();
	talk.send("Hello:test");
	// The CurrentGroups answer shows the server has taken this client.
	next("CurrentGroups:");
	if (group != null) {
	    talk.send("GroupName:" + group);
	    // The server handles a client's lines in order, so the reply to this Hello comes only
	    // after GroupName took effect.
	    talk.send("Hello:again");
	    next("CurrentGroups:");
	}
    }

    /** asks for the groups until they include part, as in "Lab (2)" */
    String waitForGroups(String part) throws Exception {
	for (int i = 0; i < 100; i++) {
	    // Asks again on each try, since the groups only come in answer to Hello.
	    talk.send("Hello:true");
	    String s = next("CurrentGroups:");
	    if (s.contains(part)) return s;
	    Thread.sleep(50);
	}
	throw new Exception("no group " + part);
    }

    /** the next line that starts with prefix, skipping others; null after 5 s */
    String next(String prefix) throws InterruptedException {
	long end = System.currentTimeMillis() + 5000;
	String s;
	// Polls for the time left. Once the 5 s are up, poll returns null unless a line is waiting.
	while ((s = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
	    if (s.startsWith(prefix)) return s;
	return null;
    }

    public void handleMessage(String s) {
	// Runs on the TalkThread thread; the blocking queue hands lines to the test thread.
	lines.add(s);
    }

    public void showStatus(String s) {}

    public void setMessageImage(String s) {}
}
