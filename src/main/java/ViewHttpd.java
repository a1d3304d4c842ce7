import java.net.ServerSocket;

/**
 * Serves the working directory over HTTP: one ViewHttpdConn for each
 * connection. java ViewHttpd [PORT], default 80.
 */
public class ViewHttpd {

    public static void main(String args[]) throws Exception {
	// A non-numeric port argument throws before anything listens.
	ServerSocket listenSocket = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	// The accept loop never ends; each socket gets its own ViewHttpdConn.
	while (true)
	    new ViewHttpdConn(listenSocket.accept()).start();
    }
}
