import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;

/**
<p>Handles a single HTTP GET request on its own thread.
It reads back the file requested, relative to the working directory, unless
the path is absolute or contains ".." or ":".
*/
class ViewHttpdConn extends Thread {
    Socket client;
    String hostname = "?";

    /**
     * Runs below normal priority so serving files gives way to other threads.
     */
    ViewHttpdConn(Socket clientSocket) throws SocketException {
	client = clientSocket;
	hostname = client.getInetAddress().getHostName();
	setPriority(Thread.NORM_PRIORITY - 1);
    }


    /** Reads the request line and answers it. */
    public void run() {

	// line terminator for the HTTP response
	// ** it must be '\r\n' exactly, not '\r\n\r\n'
	char[] crLf = new char[]{'\r', '\n'};
	String endLine = String.valueOf(crLf);

	BufferedReader client_in = null;  // buffered because we want to read lines
	OutputStream client_out_raw = null;
	PrintWriter client_out = null;

	try {
	    client_in = new BufferedReader(
		new InputStreamReader(client.getInputStream(), "8859_1"));
	    client_out_raw = client.getOutputStream();
	    client_out = new PrintWriter(
		new OutputStreamWriter(client_out_raw, "8859_1"), true);

	    String line = client_in.readLine();
	    System.out.println("ViewHttpd (" + hostname + "): " + line);

	    // check if we understand the request
	    StringTokenizer st;
	    st = new StringTokenizer(line);
	    String command = null;
	    String filename = null;
	    // The request line needs at least a method and a path; anything shorter is answered 400.
	    if (st.countTokens() >= 2) {
		command = st.nextToken();
		filename = st.nextToken();
	    }

	    if ((command == null) || (!command.equals("GET"))) {

		// bad command
		client_out.println("HTTP/1.0 400 Bad Request " + endLine +
		    "Content-type: text/html" + endLine +
		    endLine + "<html><body>Bad Request of some kind!</body></html>");
		client_out.flush();

	    } else { // good command thus far, now try to comply with request

		// strip of leading /
		if (filename.startsWith("/")) filename = filename.substring(1);

		// fix if no specific request
		if (filename.endsWith("/") || filename.equals(""))
		    filename = filename + "index.html";

		// make sure not trying to hack the file system
		if (new File(filename).isAbsolute() ||
		    filename.indexOf("..") != -1 ||
		    filename.indexOf(":") != -1) {

		    client_out.print("HTTP/1.0 403 Forbidden " + endLine +
			"Content-type: text/html" + endLine +
			endLine + "<html><body>You are forbidden!!</body></html>");
		    client_out.flush();

		} else { // try to send file or else 404

		    // try to read the file
		    FileInputStream in;
		    try {	
			in = new FileInputStream(filename);

			byte[] buf = new byte[512];
			int count;

		        // The 200 response has no Content-type header. The writer is flushed first so the
		        // header goes out before the raw body bytes.
		        client_out.print("HTTP/1.0 200 OK " + endLine + endLine);
			client_out.flush();
			// read() returns -1 at end of file, which ends the loop.
			while ((count = in.read(buf, 0, 512)) >= 0) {
			    client_out_raw.write(buf, 0, count);
			}
			client_out_raw.flush();
			in.close();
		    } catch (FileNotFoundException e) {

			client_out.print("HTTP/1.0 404 Object Not Found " + endLine +
			    "Content-type: text/html" + endLine + endLine +
			    "<html><body>File not found!</body></html>");
			client_out.flush();
		    }
		}
	    }

	    // One response per connection: the socket is closed after answering.
	    client.close();
	    client_out.close();
	    client_out_raw.close();
	    client_in.close();
	}
	catch (IOException e) {
	    System.out.println("I/O error " + e);
	}
    }

}
