/*
 * Plays one annotated page through ViewPlayIt. Each test writes an AU recording and an annotation
 * file, starts a ViewPlayIt thread, and checks the messages a Listener in the same group receives.
 * The set-up joins three members: the ViewClient from ViewClientTest.client, a ViewBrowserPlay
 * with auto mode off, and the Listener. Each test then polls the browser's isPlaying until it
 * turns false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Test;

public class ViewPlayItTest {

    Listener other;
    ViewClient client;
    ViewBrowserPlay browser;
    File au, ant;

    @Before
    public void start() throws Exception {
	int port = Listener.startServer();
	client = ViewClientTest.client(port);
	browser = new ViewBrowserPlay(client, "Lab", "localhost", port);
	browser.setAutoMode(false);
	other = new Listener(port, "Lab");
	other.waitForGroups("Lab (3)");
	File dir = Files.createTempDirectory("play").toFile();
	au = new File(dir, "page2.au");
	ant = new File(dir, "page2.ant");
    }

    /** one second of silence at 8000 Hz, and the page's messages */
    void write(String annotation) throws Exception {
	// 16-bit mono takes 2 bytes per frame, so 16000 zero bytes are 8000 frames, exactly one second
	// at 8000 Hz. Each annotation line is an offset, @, and a protocol line.
	AudioFormat f = new AudioFormat(8000f, 16, 1, true, true);
	AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), f, 8000),
			  AudioFileFormat.Type.AU, au);
	Files.write(ant.toPath(), annotation.getBytes());
    }

    ViewPlayIt play() throws Exception {
	// vp1 and isPlaying are set before the thread starts, so a test waiting for isPlaying to turn
	// false cannot see false before playback begins.
	ViewPlayIt vp = new ViewPlayIt(client, browser, au.toURI().toURL(), ant.toURI().toURL(), browser.talk);
	browser.vp1 = vp;
	browser.isPlaying = true;
	new Thread(vp).start();
	return vp;
    }

    @Test
    public void playsThePageThenSignalsDone() throws Exception {
	write("0@Load: 1 frame 0 keep false blank false '2. Two'\n300@UserColorDraw: 1 2 3 4\n600@Erase:\n");
	long start = System.currentTimeMillis();
	play();
	assertEquals("Load: 1 frame 0 keep false blank false '2. Two'", other.next("Load:"));
	// next skips other lines, so a line out of order is not found
	assertEquals("UserColorDraw: 1 2 3 4", other.next("UserColorDraw:"));
	assertEquals("Erase:", other.next("Erase:"));
	ViewClientTest.waitUntil(() -> !browser.isPlaying);
	assertFalse(browser.isPlaying);
	// the page ends with its audio, a second after the client's DoneLoad
	assertTrue(System.currentTimeMillis() - start >= 1000);
	assertEquals(1, client.page);
    }

    @Test
    public void stopEndsThePageEarly() throws Exception {
	write("0@Load: 1 frame 0 keep false blank false '2. Two'\n3000@Erase:\n");
	ViewPlayIt vp = play();
	assertEquals("Load: 1 frame 0 keep false blank false '2. Two'", other.next("Load:"));
	vp.stop();
	ViewClientTest.waitUntil(() -> !browser.isPlaying);
	assertFalse(browser.isPlaying);
	// The Erase due at 3000 is never sent once playback is stopped.
	assertNull(other.next("Erase:"));
    }
}
