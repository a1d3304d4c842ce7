/*
 * Runs ViewHttpd as a separate Java process whose working directory is a temporary folder, sends
 * raw HTTP/1.0 requests and checks each status line. A directory path serves its index.html, a
 * missing file gives 404, a path climbing out of the folder gives 403, and POST gives 400.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

public class ViewHttpdTest {

    /**
     * Retries every 50 ms, about 100 times, while the server process is not yet listening. The
     * reply is read until the server closes, with ISO-8859-1 mapping each byte to one char.
     */
    static String ask(int port, String request) throws Exception {
	for (int i = 0; ; i++) {
	    try (Socket s = new Socket("localhost", port)) {
		OutputStream out = s.getOutputStream();
		out.write((request + "\r\n\r\n").getBytes());
		InputStream in = s.getInputStream();
		return new String(in.readAllBytes(), "ISO-8859-1");
	    } catch (java.net.ConnectException e) {
		if (i > 100) throw e;
		Thread.sleep(50);
	    }
	}
    }

    @Test
    public void servesTheWorkingDirectory() throws Exception {
	File dir = Files.createTempDirectory("httpd").toFile();
	new File(dir, "sub").mkdir();
	Files.write(new File(dir, "sub/index.html").toPath(), "<p>hi</p>".getBytes());
	// Binding port 0 finds a free port, which is closed again so the server can take it.
	ServerSocket free = new ServerSocket(0);
	int port = free.getLocalPort();
	free.close();
	Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
				       "ViewHttpd", "" + port).directory(dir).start();
	try {
	    assertEquals("HTTP/1.0 200 OK \r\n\r\n<p>hi</p>", ask(port, "GET /sub/ HTTP/1.0"));
	    assertEquals("HTTP/1.0 404", ask(port, "GET /none.html HTTP/1.0").substring(0, 12));
	    assertEquals("HTTP/1.0 403", ask(port, "GET /sub/../../x HTTP/1.0").substring(0, 12));
	    assertEquals("HTTP/1.0 400", ask(port, "POST /sub/ HTTP/1.0").substring(0, 12));
	} finally {
	    p.destroy();
	}
    }
}
