/*
 * Shows a non-modal dialog where the user either double-clicks an existing group from a
 * comma-separated list or types a new group name. Whichever is chosen is passed back through the
 * ViewClient's setGroupName, after which the dialog hides and disposes itself; closing the window
 * reports "Unspecified" instead.
 */
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;

/**
 * Obtain group name: join an existing group or type a new one.
 */

class GetGroupName extends Dialog {
	
	private List li;
	private TextField tf;
	private ViewClient parent;
	private String groupSuffix;
	
	public GetGroupName ( Frame f, String groups, String suffix, ViewClient q ) {
		super( f, "VISITview - Select Group", false );
		parent = q;
		groupSuffix = suffix;
		StringTokenizer tokens = new StringTokenizer( groups, "," );
		// The groups string must hold at least one token, or nextToken throws
		// NoSuchElementException.
		tokens.nextToken(); // first one is skipped
		
		String topic = " ";

		li = new List ();
		// The list section is only added when groups remain after the skipped first token;
		// otherwise the topic label stays blank.
		int i, ct = tokens.countTokens();
		if ( ct > 0 )
		{
			Panel p = new Panel();
			p.setLayout( new BorderLayout() );
			p.add("North", new Label("To join an EXSISTING GROUP, double-click on it below:") );

			for (i=0; i<ct; i++)
			{
				li.addItem( tokens.nextToken() );
			}
			p.add("South", li);
			add("North", p);
			topic = " --- --- ---  OR --- --- ---";
		}
		
		Panel p = new Panel();
		p.setLayout( new GridLayout(3,1) );

		p.add( new Label( topic, Label.CENTER) );
		p.add( new Label("To create a NEW GROUP, type the name to use below; then press Enter") );
		tf = new TextField( 15);
		p.add(tf);
		
		add("South", p);

		setLocation (50, 50);
		pack();
		show ();
	}
	
	public synchronized boolean handleEvent(Event evt) {
	
		String texth = "Unspecified";

		switch (evt.id) {
			case Event.WINDOW_DESTROY:
				parent.setGroupName( texth );
				hide ();
				dispose();
				break;

			case Event.ACTION_EVENT:
				if (evt.target == tf) {
					texth = (String)evt.arg;

					// A typed name gets the suffix unless it starts with "@": for example "math"
					// with suffix "x" becomes "math x".
					if (groupSuffix != null && ! texth.startsWith("@"))
						texth += " " + groupSuffix;

					parent.setGroupName( texth );
					hide ();
					dispose();

					return true;
				}

				if (evt.target == li) {
					texth = (String)evt.arg;

					// A trailing parenthesised part is cut off: "Physics (3)" has "(" at index 8,
					// so substring(0, 7) gives "Physics".
					int indx = texth.lastIndexOf("(");
					if (indx > 2)
						texth = texth.substring(0, indx-1);

					parent.setGroupName( texth );
					hide ();
					dispose();

					return true;
				}

				break;
		}

		return false;
	}
}
