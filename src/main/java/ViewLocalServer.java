/*
 * Listens on a TCP port, 44444 by default or the first argument, and registers each accepted
 * socket as a Connection with one shared ViewServer. run then blocks in the accept loop.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
Accepts client connections on a port and hands each one to a ViewServer.
*/

public class ViewLocalServer implements Runnable {

    int port = 44444;
    String portText = null;
    ServerSocket listenSocket = null;
    ViewServer vs;

    public ViewLocalServer() {
	this(44444);
    }

    public ViewLocalServer(int portNo) {
	port = portNo;
    }

    public void run() {
	try {
	    listenSocket = new ServerSocket(port);
	}
	catch (IOException e) {
	    System.out.println("Server failed creating socket");
	}
	
	vs = new ViewServer(port);
	try {

	    while (true) {

		// If the ServerSocket could not be created, listenSocket is null, so this throws and the
		// catch ends run.
		Socket s = listenSocket.accept();
		Connection c = new Connection(s, vs);
		vs.addClient(c, null);
		vs.listEm();
	    }
	}
	catch (Exception e) {
	    System.out.println("Exception while listening:" + e);
	}
    }

    public static void main(String args[]) {
	new ViewLocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 44444).run();
    }
}
