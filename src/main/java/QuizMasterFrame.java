/*
 * Displays, to whoever sent a quiz, the question text, Discussion and Dismiss buttons, and one
 * label per response as responses arrive. run() packs and shows the frame, then checks the
 * volatile close flag every 300 ms until Dismiss or a window close sets it, and then hides and
 * disposes of the frame. Both buttons send messages through the TalkThread.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

class QuizMasterFrame extends Frame implements Runnable {

	private Button dismiss, discuss;
	private GridBagLayout gbl;
	private GridBagConstraints gbc;
	private String quizvect[];

	TalkThread talkT = null;
	volatile boolean close = false;

	int numResponder  = 0;

	/**
	* create a frame which responds to a quiz submitted to responders
	*/
	public QuizMasterFrame(TalkThread ttd, Color bgIn, Color fIn, String quizFields[]) {
		super("VISITview Quiz Responder Window");
		setFont(new Font("Helvetica", Font.PLAIN, 12));

		quizvect  =  	quizFields;
		// Field 2 holds the question; a leading tag such as "[A]" is removed when its closing
		// bracket is at index 2 to 4, so "[A] What?" becomes " What?".
		String quiz	= quizvect[2].trim();
		if (quiz.startsWith("[")) {
			int ij = quiz.indexOf("]");
			if (ij > 1 && ij < 5)
				quiz = quiz.substring(ij+1);
		}

		talkT = ttd;
		numResponder = 0;
		gbl = new GridBagLayout();

		setLayout(gbl);
		setResizable(true);
		gbc = new GridBagConstraints();

		Insets ri = new Insets(11,11,11,11), zi = new Insets(0,11,0,11), li = new Insets(5,5,5, 5);
		gbc.insets = ri;
		gbc.insets = li;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill	= GridBagConstraints.NONE;
		gbc.weightx = 0; gbc.weightx = 80.;
		gbc.weighty = 0; gbc.weighty = 80.;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER puts every added component on its own row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight=1;

		setBackground(bgIn);
		setForeground(fIn);

		dismiss = new Button("Dismiss");
		discuss = new Button("Discussion");

		Label zw;
		String s; 		 

		// break the text up, to allow for newlines in responder quizzes...
		s	= "Sent question: " +quiz;
		// Words are joined with spaces and flushed into a label once the line passes 30 characters
		// or a literal backslash-n token appears; that token itself is not shown.
		final int wdMax = 30;
		int imb = 0;
		StringTokenizer msgB = new StringTokenizer(s, " ");

		StringBuffer cur_elem = new StringBuffer();
		int ntoken = msgB.countTokens();
		boolean instop = false;
		while (imb < ntoken)  {
			String tok = msgB.nextToken();
			if (tok.equals("\\n")) {
				instop = true;
			}
			else
				cur_elem .append(tok+" ");

			imb++;

			if (cur_elem.length() > wdMax || instop) {
				zw = new Label(cur_elem.toString());
				gbl.setConstraints(zw, gbc);
				this.add(zw);
				gbc.insets = li;
				zw = null;

				cur_elem  = new StringBuffer();
				instop = false;
			}
		}

		// Words left over after the loop form the last label.
		if (cur_elem.length() > 0) {
			zw = new Label(cur_elem.toString());
			gbc.insets = li;
			gbl.setConstraints(zw, gbc);
			this.add(zw);
		}
		gbc.insets = ri;

		Panel zup = new Panel();
		zup.setLayout(new FlowLayout(FlowLayout.CENTER,30,5));
		zup.add(discuss);
		zup.add(dismiss);

		gbl.setConstraints(zup, gbc);
		this.add(zup);

		zw = new Label("Responses:");
		gbl.setConstraints(zw, gbc);
		this.add(zw);
		// Rows added later by addResult get smaller weights and the tighter zi insets.
		gbc.weightx = 20; gbc.weighty = 20; gbc.insets = zi;

		this.setLocation(10,10);
	}

	/**
	* add a responder's result to the frame
	*/
	public synchronized void addResult(String nm, String resp, String key) {
		Label zw = new Label();

		// The key lists accepted answers separated by commas; the response is shown in black if
		// its trimmed text equals any trimmed answer, and in red otherwise. For example, key "a,
		// b" with response " b" is shown in black.
		StringTokenizer kyct = new StringTokenizer(key, ",");
		Color backgc = Color.red;

		int nkey = kyct.countTokens();
		for (int i=0; i<nkey; i++) {
			String ts = kyct.nextToken().trim();
			if (resp.trim().equals(ts)) backgc = Color.black;
		}
		zw.setForeground(backgc);

		// Responses are numbered from 1 in the order they arrive.
		numResponder ++;

		zw.setText(numResponder + ": " + nm + " = " + resp);

		gbl.setConstraints(zw, gbc);
		this.add(zw);

	}

	public synchronized boolean action(Event evt, Object arg) {
		if (evt.target == dismiss)	{
			// Announces the dismissal before the polling loop in run closes the frame.
			talkT.send("Discuss:Dismiss");
			closeMe();
			return true;
		}
		if (evt.target == discuss)	{
			// Sends fields 2, 3 and 4, separated by "` ".
			talkT.send("Discuss: " +quizvect[2] + "` " +quizvect[3]+ "` " +quizvect[4]);
			return true;
		}
		return  false;
	}

	public boolean handleEvent(Event evt){
		if (evt.id == Event.WINDOW_DESTROY) {
			closeMe();
			return true;
		} else {
			return super.handleEvent(evt);
		}
	}

	synchronized void closeMe() {
		// Read by the polling loop in run, which then hides and disposes of the frame.
		close=true;
	};

	public void run()  {
		close = false;
		this.pack();
		this.show();
		do 	{
			try {Thread.sleep(300);}
			catch (Exception es) {}
		} while (!close);
		try {Thread.sleep(200);}
		catch (Exception es) {}

		this.hide();
		this.dispose();
	}
}
