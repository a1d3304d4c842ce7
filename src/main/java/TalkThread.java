import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A client's link to the relay server: one message a line. Lines read are
 * handed to the parent on a thread of their own.
 */
public class TalkThread implements Runnable {

    ViewParent parent;
    Socket socket;
    BufferedReader in;
    PrintWriter out;
    Thread thread;

    public TalkThread(ViewParent parent, String host, int port) throws IOException {
	this.parent = parent;
	socket = new Socket(host, port);
	in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
	// Autoflush is on, so every send leaves at once.
	out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
    }

    public void start() {
	thread = new Thread(this);
	thread.start();
    }

    /**
     * handleMessage runs on this thread, not on the AWT event thread.
     */
    public void run() {
	try {
	    String line;
	    while ((line = in.readLine()) != null)
		parent.handleMessage(line);
	} catch (IOException e) {
	}
	// thread is cleared by stop(), so only a connection lost by itself is told
	if (thread != null)
	    parent.showStatus("Connection to server lost");
    }

    /**
     * Keeps each line whole when several threads send.
     */
    public synchronized void send(String s) {
	out.println(s);
    }

    public void stop() {
	// Cleared before the socket closes, so run sees null when its read fails and stays quiet.
	thread = null;
	try {
	    socket.close();
	} catch (IOException e) {
	}
    }
}
