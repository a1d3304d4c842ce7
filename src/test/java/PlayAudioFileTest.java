/*
 * Tests PlayAudioFile with a temporary AU file. When the speaker property names a file, the test
 * expects the played sound to be written there, and it checks that file's rate and length once the
 * Stop action fires. A missing input file must still fire an action.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlayAudioFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsAFileThroughTheSpeakerAt22050Hz() throws Exception {
        // half a second of 440 Hz, 8000 Hz 16-bit signed big-endian mono
        int frames = 4000;
        byte[] pcm = new byte[2 * frames];
        for (int i = 0; i < frames; i++) {
            // Sample i of a 440 Hz sine sampled at 8000 Hz with amplitude 8000 (i=0 gives 0). Each
            // short is stored high byte first to match the big-endian format.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            pcm[2 * i] = (byte) (s >> 8);
            pcm[2 * i + 1] = (byte) s;
        }
        File tone = new File(tmp.getRoot(), "tone.au"), speaker = new File(tmp.getRoot(), "speaker.au");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000f, 16, 1, true, true), frames),
                AudioFileFormat.Type.AU, tone);

        // setProperty returns the old value, which finally restores so later tests see the
        // property as it was.
        String old = System.setProperty("speaker", speaker.getPath());
        try {
            CountDownLatch stopped = new CountDownLatch(1);
            PlayAudioFile player = new PlayAudioFile(tone);
            player.addActionListener(e -> {
                if ("Stop".equals(e.getActionCommand())) stopped.countDown();
            });
            player.start();
            assertTrue("no Stop within 10 s", stopped.await(10, TimeUnit.SECONDS));
        } finally {
            if (old == null) System.clearProperty("speaker"); else System.setProperty("speaker", old);
        }

        AudioInputStream played = AudioSystem.getAudioInputStream(speaker);
        assertEquals(22050f, played.getFormat().getSampleRate(), 0.01f);
        // Going from 8000 Hz to 22050 Hz multiplies frames by 22050/8000 = 2.75625, so the 4000
        // frames should become about 11025, within 3%.
        assertEquals(2.75625 * frames, played.getFrameLength(), 0.03 * 2.75625 * frames);
    }

    @Test
    public void aMissingFileStillSaysStop() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1);
        PlayAudioFile player = new PlayAudioFile(new File(tmp.getRoot(), "missing.au"));
        player.addActionListener(e -> stopped.countDown());
        player.start();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
    }
}
