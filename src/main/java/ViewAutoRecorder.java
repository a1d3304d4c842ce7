/*
 * Records a lesson as it is presented over a talk server, as one tape per new page made of
 * microphone audio and a timed list of the presenter's commands. main reads the host, port and
 * group from the chosen '.bat' file and its HTML page, then opens the window. The first Start
 * press connects a TalkThread, and handleMessage receives each server message. Each Load: of a
 * page number not seen before stops the current AutoCapture, waits for it, writes the previous
 * page's '.au' and '.ant' files with writeFile, and starts a new capture and command list. The
 * capture thread hands its audio to writeFile through the shared ais field once it sets its done
 * flag.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JOptionPane;

public class ViewAutoRecorder extends Frame implements ActionListener,ViewParent {
	Button startstop, quit;
	/**
	 * True while commands are being stamped; record drops every message while it is false, and
	 * after the first start the Start/Pause button toggles it.
	 */
	boolean isRunning = false;
	/**
	 * The first press of the button connects to the server instead of toggling pause.
	 */
	boolean firstStart = true;
	/**
	 * iaf is 8000 Hz 16-bit signed big-endian mono, the format of the stored tape and of
	 * high-quality output; iaf8 is the 8-bit format read from the microphone; xaf is 8000 Hz
	 * mu-law with one byte per frame.
	 */
	AudioFormat iaf, iaf8, iaf22, xaf;
	/**
	 * Audio of the last finished capture, set by AutoCapture.run and rewound and read by
	 * writeFile.
	 */
	AudioInputStream ais;
	AutoCapture cap;
	Color buttonBack;
	String pageLoad = null;
	String directory = null;
	String fileroot = null;
	String previousFile = "none";
	/**
	 * Set when a new page tape starts and cleared at the end of writeFile, so a tape is written at
	 * most once.
	 */
	boolean hasRecorded = false;
	/**
	 * One entry per page number 0 to 999; a nonzero entry means a tape was already started for
	 * that page, so revisiting it adds to the open tape instead of starting another.
	 */
	int donePage[];
	/**
	 * Page most recently loaded; recordingPage is the page whose tape is open.
	 */
	int lastPage;
	int recordingPage;
	/**
	 * Load: command of a revisited page; beenOffPage makes setPauseState record it again on
	 * resume.
	 */
	String lastLoadCommand;
	boolean beenOffPage;
	/**
	 * Total milliseconds paused since the current page tape began; zeroed for each new page.
	 */
	long pauseTime;
	Date startDate,pauseDate;
	/**
	 * Lines of the form elapsedMillis@message for the current page, written to the '.ant' file.
	 */
	Vector commands = null;
	TextField pagelabel;
	TextField statusInfo;
	Checkbox hiQ;
	TalkThread talk = null;
	String groupName,hostName;
	int portNumber;
	boolean lowpass = true;

	public ViewAutoRecorder(String directory,
							String host, int port, String group) {
		super();
		setTitle("VISITview Automatic Lesson Recorder v1.0");
		setFont(new Font("sansserif",Font.PLAIN,12));
		isRunning = false;
		pauseTime = 0;
		groupName = group;
		hostName = host;
		portNumber = port;
		this.directory = directory;
		lastPage = -1;
		recordingPage = -1;
		beenOffPage = false;
		donePage = new int[1000];
		for (int i = 0; i < donePage.length; i++)
			donePage[i] = 0;
		setBackground(Color.white);
		setForeground(Color.black);
		pagelabel = new TextField(40);
		pagelabel.setBackground(Color.white);
		pagelabel.setEditable(false);
		pagelabel.setText("Page labels appear here...");
		statusInfo = new TextField(40);
		statusInfo.setBackground(Color.white);
		statusInfo.setEditable(false);
		statusInfo.setText("Click 'Start' to begin.");
		buttonBack = Color.lightGray;
		startstop = new Button("    Start    ");
		startstop.setBackground(Color.red);
		startstop.addActionListener(this);
		startstop.setEnabled(true);
		quit = new Button("Quit");
		quit.setBackground(buttonBack);
		quit.addActionListener(this);
		quit.setEnabled(true);
		hiQ = new Checkbox();
		hiQ.setState(false);
		Panel p = new Panel();
		p.setLayout(new FlowLayout(FlowLayout.CENTER,2,2));
		p.add(new Label("Page:",Label.RIGHT));
		p.add(pagelabel);
		Panel ps = new Panel();
		ps.setLayout(new FlowLayout(FlowLayout.CENTER,2,2));
		ps.add(new Label("Status:",Label.RIGHT));
		ps.add(statusInfo);
		Panel pt = new Panel();
		pt.setLayout(new GridLayout(2,1));
		pt.add(ps);
		pt.add(p);
		Panel b = new Panel();
		b.add(startstop);
		b.add(quit);
		setLayout(new BorderLayout(1,1));
		add("North",pt);
		add("South",b);
		this.resize(400,150);
		this.setLocation(30,30);
		this.show();
		this.toFront();
		iaf = new AudioFormat(8000.0F,16,1,true,true);
		iaf22 = new AudioFormat(22050.0F,16,1,true,true);
		iaf8 = new AudioFormat(8000.0F,8,1,true,true);
		xaf = new AudioFormat(AudioFormat.Encoding.ULAW,8000.0f,8,1,1,8000.0f,true);
	}
	/**
	 * Pausing stops command stamping and makes AutoCapture discard microphone input; resuming adds
	 * the pause length to pauseTime so later stamps stay aligned with audio that also omits the
	 * paused stretch. Resuming reads pauseDate, so it must follow a pause.
	 */
	void setPauseState(boolean pause) {
		if (pause) {
			isRunning = false;
			statusInfo.setText("Paused!  Click 'Resume' to continue");
			startstop.setBackground(Color.red);
			startstop.setLabel("Resume");
			pauseDate = new Date();
			cap.setPaused(true);
		} else {
			isRunning = true;
			Date nowDate = new Date();
			pauseTime += (nowDate.getTime()-pauseDate.getTime());
			// Replays the last Load: of a revisited page so the tape shows that page from here on;
			// a load seen while paused was dropped by record.
			if (beenOffPage) record(lastLoadCommand);
			cap.setPaused(false);
			startstop.setBackground(buttonBack);
			startstop.setLabel(" Pause ");
			startstop.setEnabled(true);
			statusInfo.setText("Recording for page "+recordingPage+" resumed...");
		}
	}
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source.equals(startstop)) {
		 	// The button stays disabled after this press until the first new page load enables it
		 	// as Pause.
		 	if (firstStart) {
		 		talk = null;
		 		isRunning = true;
				statusInfo.setText("Trying to connect to " + hostName);
				try {
					talk = new TalkThread(this,hostName,portNumber);
					talk.start();
					// Greeting and user id are sent right after the thread starts; any failure
					// here ends the program with status 1.
					talk.send("Hello:false");
					talk.send("UserId: Recording");
				} catch (Exception e) {
					talk = null;
					System.out.println(e);
					System.exit(1);
				}
				statusInfo.setText("Waiting for first page load...");
				startstop.setBackground(buttonBack);
				startstop.setEnabled(false);
				firstStart = false;
				beenOffPage = false;
				
			} else {
				if (isRunning) {
					setPauseState(true);
				} else {
					setPauseState(false);
				}
			}
		} else if (source.equals(quit)) {
			// A paused tape is written too.
			if (cap != null) {
				cap.stop();
				boolean done = false;
				// Waits up to 300 times 100 ms, about 30 seconds, for the capture thread to build
				// its stream; if it never finishes, nothing is written.
				for (int i = 0; i < 300; i++) {
					if (cap.getDone()) {
						done = true;
						break;
					}
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				if (done) 
					writeFile(directory,fileroot);
			}
			// hangup on talk server
			if (talk != null) {
				// Tells the server to drop this client before the thread is stopped and the
				// program exits.
				talk.send("RemoveMe:");
				talk.stop();
				talk = null;
			}
			System.exit(0);
		}
	}
	/**
	 * Messages come one at a time from the TalkThread's reader. Not synchronized: a lock on
	 * this Frame, held while the AWT calls below wait for the tree lock, deadlocks with the
	 * event thread when the window gains focus.
	 */
	public void handleMessage(String s) {
		System.out.println("Got:" + s);
		// Messages fall in three groups: session traffic that is answered or ignored, drawing and
		// display commands passed to record, and Load:, which may start a new page tape; anything
		// else is only printed.
		if (s.startsWith("Greetings:")) {
		} else if (s.startsWith("CurrentGroups:")) {
			// The server's group list is answered by joining the configured group, prefixed with
			// '@'.
			talk.send("GroupName:@" + groupName);
		} else if (s.startsWith("Status:")
			|| s.startsWith("Chat:")
			|| s.startsWith("Quiz:")
			|| s.startsWith("Discuss:")
			|| s.startsWith("Response:")
			|| s.startsWith("Ping:")) {
		} else if (s.startsWith("Erase:")) 
			record(s);
		else if (s.startsWith("Cursor:")) 
			record(s);
		else if (s.startsWith("Zoom:")) 
			record(s);
		else if (s.startsWith("UserColorDraw:")) 
			record(s);
		else if (s.startsWith("UserText:")) 
			record(s);
		else if (s.startsWith("Enhance:")) 
			record(s);
		else if (s.startsWith("Looping:")) 
			record(s);
		else if (s.startsWith("Message:")) 
			record(s);
		else if (s.startsWith("Frame:")) 
			record(s);
		else if (s.startsWith("ShowURL:"))
			record(s);
		else if (s.startsWith("Fade:"))
			record(s);
		else if (s.startsWith("OverlayToggle:"))
			record(s);
		else if (s.startsWith("Load:")) {
			// we are ready for the next, no matter what
			talk.send("DoneLoad");
			// Skips eight space-separated fields, then switches the delimiter to a single quote:
			// the first such token is the text before the opening quote, the next is the quoted
			// page label.
			StringTokenizer toke = new StringTokenizer(s," ");
			for (int i = 0; i < 8; i++)
				toke.nextToken();
			toke.nextToken("'");
			String pageName = toke.nextToken("'");
			pagelabel.setText(pageName);
			// The page number is the label's text before the first '.', or before the first space
			// if there is no '.'; for example '12. Clouds' gives 12 and the file root page12.
			int i = pageName.indexOf(".");
			if (i < 0) i = pageName.indexOf(" ");
			int nn = Integer.parseInt(pageName.substring(0,i));
			// Only 0 to 999 fit donePage; other numbers are printed and the message is dropped.
			if (nn < 0 || nn >= donePage.length) {
				System.out.println("Page number out of range:"+nn);
				return;
			}
			if (nn == lastPage) {
				// this was just a reload, not a new page
				return;
			} else if (donePage[nn] > 0) {
				// not new: maybe we paused for a page we had done before
				lastLoadCommand = s;
				// The revisit is stamped into the open tape and remembered for replay on resume.
				lastPage = nn;
				beenOffPage = true;
				record(s);
			} else {
				// we have a new page, start a new tape
				lastLoadCommand = s;
				beenOffPage = false;
				// Closes the current tape first: the capture is stopped and polled for about 30
				// seconds, and the previous page's files are written only if it finished and a
				// file root exists.
				boolean finishedWriting = false;
				if (cap != null) {
					cap.stop();
					for (int j = 0; j < 300; j++) {
						if (cap.getDone()) {
							finishedWriting = true;
							break;
						}
						try {
							Thread.sleep(100);
						} catch (Exception e) {
						}
					}
				}
				if (finishedWriting && fileroot != null)
					writeFile(directory,fileroot);
				if (i > 0) 
					fileroot = "page"+pageName.substring(0,i);
				else
					fileroot = "pagexx";
				// Each new page restarts the clock: pauseTime is zeroed and startDate is set just
				// after the capture thread starts, so stamps count from the tape's beginning.
				recordingPage = nn;
				statusInfo.setText("Recording page "+recordingPage);
				pauseTime = 0;
				lastPage = nn;
				// initialize audio file
				cap = new AutoCapture();
				cap.start();
				startDate = new Date();
				commands = new Vector();
				startstop.setEnabled(true);
				startstop.setBackground(buttonBack);
				startstop.setLabel(" Pause ");
				donePage[nn] = 1;
				isRunning = true;
				// The Load: itself becomes the first command of the new list, stamped near 0.
				record(s);
				// Allows the next writeFile to run for this tape.
				hasRecorded = true;
			}
		} else {
			System.out.println("Unrecognized function:"+s);
		}
	}
	/**
	 * Stamps a message with elapsed recording time and appends it; for example a tape started at 0
	 * s and paused from 10 s to 15 s gives a message at 20 s the stamp 15000@message.
	 */
	void record(String s) {
		if (!isRunning) return;
		Date nowDate = new Date();
		long current = nowDate.getTime();
		long startTime = startDate.getTime();
		long xtime = current-startTime-pauseTime;
		commands.addElement(""+xtime+"@"+s);
	}
	public void showStatus(String s) {
		System.out.println("Status="+s);
	}

	public void setMessageImage(String s) {}
	/**
	 * Rewinds the shared stream to the mark set by AutoCapture, converts it, writes froot.au, then
	 * writes each stamped command as one line of froot.ant. A failed rewind writes nothing; a
	 * failed audio write leaves nfr at -1 and still writes the annotation.
	 */
	void writeFile(String directory, String froot) {
		if (!hasRecorded) return;
		try {
			ais.reset();
		} catch (Exception e) {
			System.out.println(" Reset stream:"+e);
			return;
		}
		File f = new File(directory,froot+".au");
		/* 8000 ulaw, mono */
		AudioInputStream nais;
		// A checked hiQ keeps 16-bit PCM in iaf; otherwise the 16-bit tape is converted to 8-bit
		// mu-law.
		if (hiQ.getState()) {
			/* high quality */
			nais = AudioSystem.getAudioInputStream(iaf,ais);
		} else {
			/* ulaw */
			nais = AudioSystem.getAudioInputStream(xaf,ais);
		}
		int nfr = -1;
		try {
			nfr = AudioSystem.write(nais,AudioFileFormat.Type.AU,f);
		} catch (Exception e) {
			System.out.println("while writing AU file: "+e);
		}
		System.out.println("Audio wrote "+nfr+" bytes to file: " +f);
		try {
			// save annotation
			f = new File(directory,froot+".ant");
			BufferedWriter fw;
			fw = new BufferedWriter(new FileWriter(f));
			int n = commands.size();
			for (int i = 0; i < n; i++) {
				String s = (String)commands.elementAt(i);
				fw.write(s,0,s.length());
				fw.newLine();
			}
			fw.flush();
			fw.close();
			System.out.println("Annotation wrote "+n+" commands to file: "+f);
		} catch (Exception e) {
			System.out.println("while writing: "+e);
		}
		hasRecorded = false;
	}
	/**
	 * Asks for the lesson's '.bat' file and takes the first line that contains 'VisitFrame'
	 * anywhere but at its start; the tokens after that word give the HTML file name, then an
	 * optional host and port. The group comes from the HTML file's 'group' parameter; a missing
	 * HTML name, a read error or a missing group ends the program. Tapes go into an 'autoplay'
	 * subdirectory beside the '.bat' file.
	 */
	public static void main(String args[]) {
		Frame tempFrame = new Frame();
		/* force user to use command file (visit.bat, visitm.bat, visitlocal.bat, ...) */
		FileDialog fd = new FileDialog(tempFrame,"Click on the lesson '.bat' file...(visit.bat, visitm.bat, visitlocal.bat, ...)", FileDialog.LOAD);
		fd.setFile("*.bat");
		fd.show();
		String directory = fd.getDirectory();
		String fileroot = fd.getFile();
		// create autoplay directory
		File fndir = new File(directory,"autoplay");
		if (!fndir.exists()) {
			fndir.mkdir();
		}
		String HTML_file = null;
		String hostname = null;
		int port = -1;
		String groupName = null;
		if (directory != null && fileroot != null) {
			// open file and look in command line
			try {
				File f = new File(directory,fileroot);
				BufferedReader fin = new BufferedReader(new FileReader(f));
				String line;
				while ((line = fin.readLine()) != null) {
					int index = line.indexOf("VisitFrame");
					if (index > 0) {
						StringTokenizer toke = new StringTokenizer(line.substring(index)," ");
						toke.nextToken();
						HTML_file = toke.nextToken();
						if (toke.hasMoreTokens())
							hostname = toke.nextToken();
						if (toke.hasMoreTokens())
							port = Integer.parseInt(toke.nextToken().trim());
						break;
					}

				}
				if (HTML_file == null) {
					System.out.println("Cannot find HTML filename");
					JOptionPane.showMessageDialog(null, "Cannot find the HTML filename...",
						"VISITview Auto Recorder: error", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
				if (hostname == null)
					hostname = "localhost";
				// The default port is 1631, or 44444 when the host is localhost, whether that host
				// was given or defaulted.
				if (port < 0) {
					port = 1631;
					if (hostname.equals("localhost")) port = 44444;
				}
				fin.close();
				// read HTML file
				f = new File(directory,HTML_file);
				FileInputStream fi = new FileInputStream(f);
				DoHTML dohtml = new DoHTML(fi,false); // no print
				groupName = dohtml.getParam("group");
				fi.close();
			} catch (Exception e) {
				System.out.println(e);
				System.exit(1);
			}
		}
		if (groupName == null) {
			JOptionPane.showMessageDialog(null, "Cannot find the 'group' name...",
				"VISITview Auto Recorder: error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		tempFrame.dispose();
		new ViewAutoRecorder(fndir.toString(),hostname,port,groupName);
	}
	/**
	 * Records microphone audio on its own thread between start and stop; pausing discards input
	 * without stopping the line.
	 */
	class AutoCapture implements Runnable {
		Thread thread;
		TargetDataLine line;
		boolean paused,running,done;
		public void start() {
			thread = new Thread(this);
			paused = false;
			running = true;
			done = false;
			thread.start();
		}
		/**
		 * Only clears the flag; the loop ends after its current blocking read returns, so callers
		 * poll getDone to learn when ais is ready.
		 */
		public void stop() {
			running = false;
			thread = null;
		}
		public void setPaused(boolean pause) {
			paused = pause;
		}
		public boolean getDone() {
			return done;
		}
		public void run() {
			/* This does the audio recording */ 
			DataLine.Info info = new DataLine.Info(TargetDataLine.class,iaf8);
			// If the 8-bit line is unsupported or cannot be opened, run returns without setting
			// done, so the waiting loops time out and nothing is written.
			if (!AudioSystem.isLineSupported(info)) {
				System.out.println("Line matching "+info+" not supported...");
				return;
			}
		   	try {
		    		line = (TargetDataLine) AudioSystem.getLine(info);
		   	 	line.open(iaf8);
		   	} catch (LineUnavailableException ex) {
		   		System.out.println("Unavailable line = "+ex);
		   		return;
		   	}
		   	int frameSize = iaf8.getFrameSize();
			// Reads in chunks of an eighth of the line's buffer, in whole frames; with 1-byte
			// frames and an 8000-byte buffer each read asks for 1000 bytes.
			int bufferLengthInBytes = (line.getBufferSize()/8)*frameSize;
			byte[] data = new byte[bufferLengthInBytes];
			int numBytesRead;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			line.start();
			while (running) {
				numBytesRead = line.read(data,0,bufferLengthInBytes);
				/* Turn 8 bit data into 16 bit data */
				if (!paused) {
					for (int i = 0; i < numBytesRead; i++) {
						// Each 8-bit sample becomes a big-endian 16-bit sample with that byte as
						// the high half, so 0x12 becomes 0x1200, matching iaf.
						baos.write(data[i]);
						baos.write(0);
					}
				}
			}
			line.stop();
			line.close();
			line = null;
			try {
				baos.flush();
			} catch (Exception e) {
				System.out.println("closing = "+e);
				return;
			}
			byte[] audioBytes = baos.toByteArray();
			ByteArrayInputStream bais = new ByteArrayInputStream(audioBytes);
			// Any earlier stream in ais is closed before it is replaced.
			if (ais != null) {
				try {
					ais.close();
				} catch (Exception e) {
					System.out.println("aisclose:"+e);
				}
			}
			/* baos holds 16 bits per sample, so frames = bytes/2 */
			ais = new AudioInputStream(bais,iaf,audioBytes.length/2);
			// The mark at the start lets writeFile reset the stream and read it from the
			// beginning.
			ais.mark(30000000);
			try {
				bais.close();
				ais.reset();
				baos.close();
			} catch (Exception e) {
				System.out.println("during reset/close: "+e);
			}
			// Set last, so pollers see done only after ais holds this tape's audio.
			done = true;
        	}
        }
}
