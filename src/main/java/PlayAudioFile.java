/*
 * Plays an audio file or URL on a background thread. Each constructor opens an AudioInputStream,
 * or leaves it null on failure; start() launches run(), which converts the stream to 8 kHz 16-bit
 * mono PCM, resamples it to 22050 Hz by linear interpolation, filters each sample, and writes the
 * result to a SourceDataLine. stop() clears the thread field, which ends the read loop. The
 * registered listener is sent a "Stop" action when playback ends without stop() or when conversion
 * fails.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

public class PlayAudioFile implements Runnable, java.awt.event.ActionListener {

	AudioInputStream fis;
	byte buf[];
	private AudioData audioData = null;
	private AudioDataStream audioDataStream = null;
	private AudioPlayer audioPlayer = null;
        
	AudioStream audioStream;
	ActionListener al = null;
	Thread	thread;
	boolean lowpass = true;
	SourceDataLine line;

	public PlayAudioFile(String sourceFile)   {
		this(new File(sourceFile));
	}

	public PlayAudioFile(File file)   {
		try 	{
			fis = AudioSystem.getAudioInputStream(file);
		}
		catch (Exception e) {
			System.out.println(e);
			fis = null;
		}
	}


	public PlayAudioFile(URL url)   {
		try 	{
			fis = AudioSystem.getAudioInputStream(url);
		}
		catch (Exception e) {
			System.out.println(e);
			fis = null;
		}
	}


	public void addActionListener(ActionListener al) {
		this.al = al;
	}

	public void start() {
		thread = new Thread(this);

		/* set the play thread priority */
		try {
			int basePriority = thread.getPriority();
			// Raises the priority to MAX_PRIORITY - 2, which is 8, only when that is above the
			// inherited priority.
			int myPriority = Thread.MAX_PRIORITY - 2;
			if (myPriority > basePriority) {
				thread.setPriority(myPriority);
			}

		} catch (Exception pe) 	{
			System.out.println("pe = " +  pe);
		}


		thread.start();
	}

	public void stop() {
		// Clearing the thread field makes run's loop end at its next check; drain blocks until
		// queued audio has played.
		thread = null;
		if (line != null) {
		// stop and flush aren't the same thing!
			line.drain();
			line.close();
			line = null;
		}

	}

	public void run() {
		// Both formats are signed, big-endian, mono 16-bit, so each frame is 2 bytes.
		AudioFormat inDLKformat = new AudioFormat(8000.f, 16, 1, true, true);
		AudioFormat outDLKformat  = new AudioFormat(22050.f, 16, 1, true, true);

		AudioInputStream dlkStream;
		try {
			dlkStream = AudioSystem.getAudioInputStream(inDLKformat, fis);
		}
		catch (Exception ex) {
			// no file, or one that can't be converted: the listener still hears "Stop"
			System.out.println("Cannot play = " + ex);
			if (al != null)
				al.actionPerformed(new ActionEvent(this, 0, "Stop"));
			return;
		}

		DataLine.Info info = new DataLine.Info(SourceDataLine.class, outDLKformat);
		if(!AudioSystem.isLineSupported(info))
		{
			System.out.println("Line matching " + info + " not supported.");
			stop();
			return;
		}

		try {
			line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(outDLKformat);
		} 
		catch (LineUnavailableException ex) {
			System.out.println("Unavailable line = " + ex);
			stop();
			return;
		}

		// get internal WAV buffer size
		int framesize = inDLKformat.getFrameSize();
		int bufsize = line.getBufferSize() / 4; // magic number; forces WAV buffers to be small...
		// Holds bufsize input frames of 2 bytes each.
		byte outBuf[] = new byte[bufsize * framesize];

		int toffs = 0;
		int out_byte_ptr = 0;

		line.start();
		double sf = 2.75625, sr = 1., s[] = new double[]{0,0,0,0, 0};

		double c[] = new double[]{-0.12041415870000, 0.72459814180000, -1.73609554900000, 1.96860897950000},
			o[] = new double[]{0.000,0.000,0.000, 0.000, 0.000};

		short  spo = 0, spn = 0;
		int k, llp = 0, lxp = 0; // lxp: current input sample index
		double is = 0, sl, isf  = 1./2.75625;
		// sr becomes 2.75625, which equals 22050 / 8000, the number of output samples per input
		// sample; isf is the input step per output sample.
		sr = sf/sr;
		try {
			while (thread != null && (toffs = dlkStream.read(outBuf)) != -1) {
				// Counts output bytes: for example 1000 input bytes (500 samples) times 2.75625
				// rounds to 2756 bytes, or 1378 samples.
				int new_num_of_entries = (int) Math.round(toffs * sr);

				// Rebases the read position on the new buffer by subtracting the last sample index
				// used, so the fractional offset carries over between buffers.
				is-=lxp; out_byte_ptr = 0;

				byte mybuf[] = new byte[(new_num_of_entries/2)*2];
				for (k=0;k<new_num_of_entries/2; k++) {
					lxp = (int)is;
					// Reads two neighbouring big-endian samples; near the end of the buffer the
					// previous pair is reused.
					if (lxp*2+3<toffs) {
						spo= (short)(((outBuf[lxp*2+0]&0xff)<<8)| (outBuf[lxp*2+1] & 0xff));
						spn= (short)(((outBuf[lxp*2+2]&0xff)<<8)| (outBuf[lxp*2+3] & 0xff));
					}
					// Interpolation weight: at is = 2.3, lxp is 2 and sl is 0.3, giving 0.7 of
					// sample 2 plus 0.3 of sample 3.
					sl  = (is-lxp);
					// Shifts the input history s and output history o along by one; slot 4
					// receives the newest value.
					s[0] = s[1]; s[1] = s[2]; s[2] = s[3]; s[3]=s[4];
					o[0] = o[1]; o[1] = o[2]; o[2] = o[3]; o[3]=o[4];

					// Each output is a recursive filter over recent inputs and earlier outputs;
					// the lowpass flag chooses which of the two filters is used.
					if (lowpass) {
						s[4] = (spo*( 1 - sl) + spn * sl)/110.;
						o[4] = s[0] + s[4] + 4.*(s[1]+s[3]) + 6.*s[2] + c[0]*o[0]+c[1]*o[1] + c[2]*o[2] + c[3]*o[3];
					}
					else {
						s[4] = spo*( 1 - sl) + spn * sl;
						o[4] = 2.*(0.089163122354510960*(s[4] -s[2]) + .8029806744498302*o[3] - 0.321673755290978100*o[2]);
					}
					// The filtered value is rounded and stored as two big-endian bytes at position
					// 2k.
					llp = (int)Math.round(o[4]);
					out_byte_ptr =  2*k; // one channel at a time in this way
					mybuf[out_byte_ptr+0] =(byte)((llp>>8) &0xff);
					mybuf[out_byte_ptr+1] =(byte)(llp & 0xff);

					is += isf;
				}
				line.write(mybuf, 0, k*2);
			}

		} catch (Exception ex) {
			System.out.println("Exception during playback = " + ex);
		}

		// When stop() has already cleared the thread field, stop() has drained and closed the line
		// itself, and no "Stop" action is sent.
		if (thread != null) {
			if (line != null)  {
			// stop and flush aren't the same thing!
				line.drain();
				line.close();
				line = null;
			}

			if (al != null)
				al.actionPerformed(new ActionEvent(this, 0, "Stop"));
		}
	thread = null;

	}

	public void actionPerformed(java.awt.event.ActionEvent e)   {
		// Ends the program; main registers this object as its own listener so that the process
		// exits when playback finishes.
		System.exit(0);
	}

	public static void main( String args[] ) {
		PlayAudioFile zAudioFile = new PlayAudioFile(args[0]);
		zAudioFile.addActionListener(zAudioFile);
		zAudioFile.start();
	}
}
