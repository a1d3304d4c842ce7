/*
 * Serves one socket for ViewServer. start runs a reader thread that hands each incoming line, in
 * order, to handleLine; when the stream ends or fails, the thread asks the server to drop this
 * client, which closes the socket. The server sets user, group and hello itself.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * One client of the relay server: hands each line it reads to the server,
 * and is dropped when its socket closes.
 */
public class Connection implements Runnable {

    Socket socket;
    ViewServer server;
    BufferedReader in;
    PrintWriter out;
    String user = null;
    String group = null;
    String hello = null;

    public Connection(Socket s, ViewServer server) throws IOException {
	socket = s;
	this.server = server;
	in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
	// Autoflush makes each println go out at once, and send is synchronized so lines sent from
	// several threads never mix.
	out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
    }

    public void start() {
	new Thread(this).start();
    }

    public void run() {
	try {
	    String line;
	    while ((line = in.readLine()) != null)
		server.handleLine(this, line);
	} catch (IOException e) {
	}
	server.removeClient(this);
    }

    public synchronized void send(String s) {
	out.println(s);
    }

    void close() {
	try {
	    socket.close();
	} catch (IOException e) {
	}
    }
}
