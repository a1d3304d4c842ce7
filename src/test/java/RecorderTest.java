/*
 * Runs a ViewAutoRecorder beside a ViewClient on a local relay server and checks the files it
 * writes for each page. Page 2 should get an .ant file of timed messages and an .au recording, and
 * page 3 should get its files on quit. Quit should exit with status 0, which a temporary security
 * manager turns into an exception.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class RecorderTest {

    @Test
    public void recordsEachPageTheClientShows() throws Exception {
	int port = Listener.startServer();
	ViewClient client = ViewClientTest.client(port);
	File dir = Files.createTempDirectory("autoplay").toFile();
	ViewAutoRecorder recorder = new ViewAutoRecorder(dir.toString(), "localhost", port, "Lab");
	recorder.actionPerformed(new ActionEvent(recorder.startstop, ActionEvent.ACTION_PERFORMED, ""));
	// Polls until Lab has two members, so the recorder is in the group before the first page is
	// sent.
	new Listener(port, null).waitForGroups("Lab (2)");

	client.doPage(1, 0, false);
	ViewClientTest.waitUntil(() -> recorder.recordingPage == 2);
	Thread.sleep(1000);
	client.actionPerformed(new ActionEvent(client.erase, ActionEvent.ACTION_PERFORMED, ""));
	// the next new page ends page 2's tape
	client.doPage(1, 1, false);
	File ant = new File(dir, "page2.ant");
	ViewClientTest.waitUntil(() -> ant.exists());

	List<String> lines = Files.readAllLines(ant.toPath());
	assertEquals(2, lines.size());
	assertTrue(lines.get(0).matches("\\d+@Load: 1 frame 0 keep false blank false '2. Two'"));
	// Erase comes about a second after the page started, so its offset is three or four digits of
	// milliseconds.
	assertTrue(lines.get(1).matches("\\d{3,4}@Erase:"));
	long frames = AudioSystem.getAudioInputStream(new File(dir, "page2.au")).getFrameLength();
	assertTrue("frames " + frames, frames > 7000 && frames < 12000);
	assertEquals("3. Three", recorder.pagelabel.getText());

	// Quit while paused still writes page 3's tape; the exit it ends with is caught here
	recorder.actionPerformed(new ActionEvent(recorder.startstop, ActionEvent.ACTION_PERFORMED, ""));
	assertFalse(recorder.isRunning);
	System.setSecurityManager(new SecurityManager() {
		public void checkPermission(Permission p) {}
		public void checkExit(int status) { throw new SecurityException("exit " + status); }
	    });
	try {
	    recorder.actionPerformed(new ActionEvent(recorder.quit, ActionEvent.ACTION_PERFORMED, ""));
	    fail("no exit");
	} catch (SecurityException e) {
	    assertEquals("exit 0", e.getMessage());
	} finally {
	    // Cleared in finally so the manager that blocks exit does not outlive this test.
	    System.setSecurityManager(null);
	}
	assertTrue(new File(dir, "page3.ant").exists());
	assertTrue(new File(dir, "page3.au").exists());
    }
}
