/*
 * Shows HTML pages in a non-editable JEditorPane with a Back button and an address field. Pages
 * reached through the address field, setLink or a clicked hyperlink are appended to urlVector
 * after they load; Back drops the last entry and reloads the one before it. The Back button is
 * enabled whenever a page is added and disabled once fewer than two entries remain.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HTMLBrowserWindow extends JFrame
			implements HyperlinkListener, ActionListener 
	{
	URL				newURL;
	JEditorPane		htmlPane;
	JButton			backbutt;
	JTextField		textfield;
	Vector			urlVector;

	public HTMLBrowserWindow(URL view_url, int szx, int szy, String titl) {
		super(titl);
		this.setSize(szx, szy);
		
		// Browsing history; the last element is the page currently shown.
		urlVector = new Vector<URL>();
		
		// buttons
		backbutt  = new JButton("Back");
		backbutt.setEnabled(false);
		backbutt.addActionListener(this);

		textfield = new JTextField(view_url.toString());
		textfield.addActionListener(this);
		textfield.setFont(new Font ("sans", Font.PLAIN, 14) );
		Dimension dd = textfield.getPreferredSize();
		// Fixes the field's width at 400 pixels while keeping its preferred height.
		dd.width = 400;
		textfield.setPreferredSize(dd);
		
		JPanel p1 = new JPanel();
		p1.setLayout( new FlowLayout() );
		p1.add(backbutt);
		p1.add(textfield);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p1, BorderLayout.NORTH);
		
		JLabel l1 = new JLabel(" ");
		getContentPane().add(l1, BorderLayout.SOUTH);
		
		try	{
			htmlPane = new JEditorPane();
			htmlPane.setEditable(false);
			htmlPane.addHyperlinkListener(this);
			htmlPane.setSize(szx-20, szy-20);
			getContentPane().add(new JScrollPane(htmlPane), BorderLayout.CENTER);
			// The pane is shown even when the first page fails to load, so later pages can still
			// be shown in it. The loaded page starts the history; the back button stays disabled
			// until a second entry exists.
			htmlPane.setPage(view_url);
			newURL = htmlPane.getPage();
			urlVector.add(newURL);
		} 
		catch (Exception e) {	
			System.out.println("####  Cannot load " + view_url);
		}

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);	
		this.setVisible(true);
	}

	public void actionPerformed(ActionEvent evt)	{
		if (evt.getSource() == backbutt)	{
			// Example: with history [A, B, C], Back loads B and removes C, leaving two entries so
			// the button stays enabled; pressing it again loads A and disables the button.
			int vsize = urlVector.size();
			if (vsize > 1) {
				try {
					// get previous URL, not current
					URL backurl = (URL) urlVector.elementAt(vsize-2);
					urlVector.removeElementAt(vsize-1);
					if (urlVector.size() < 2)	// disable the back button
						backbutt.setEnabled(false);
					htmlPane.setPage(backurl);
					textfield.setText(backurl.toString());
				}
				catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
		if (evt.getSource() == textfield)	{
			try {
				// If the text is not a valid URL or the page fails to load, the exception skips
				// the later lines, so the history and button state stay as they were.
				URL typedURL = new URL(textfield.getText());
				htmlPane.setPage(typedURL);
				backbutt.setEnabled(true);
				urlVector.add(typedURL);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lets other code load a page into this window. Load failures are ignored, but toFront still
	 * runs.
	 */
	public void setLink(URL in_url) {
		try {
			htmlPane.setPage(in_url);
			backbutt.setEnabled(true);
			htmlPane.revalidate();
			htmlPane.repaint();
			urlVector.add(in_url);
			textfield.setText(in_url.toString());
		}
		catch (Exception ee) {
		}
		toFront();		
	}	
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			// Links that target a frame are handed to the HTML document, which updates that frame
			// in place.
			if (e instanceof HTMLFrameHyperlinkEvent) {
			    HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
			    HTMLDocument doc = (HTMLDocument)htmlPane.getDocument();
			    doc.processHTMLFrameHyperlinkEvent(evt);
			// the URL history is not updated for frame links
			} else {
				try {
					URL url = e.getURL();
					// The URL is added to the history only after setPage succeeds.
					htmlPane.setPage(url);
					// enable the hyperlink controls
					backbutt.setEnabled(true);
					htmlPane.revalidate();
					htmlPane.repaint();
					urlVector.add(url);
					textfield.setText(url.toString());
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
	
	/**
	* Main
	*/
	public static void main(String args[]) {
		// Opens an 800 by 600 window on a fixed start URL.
		try {
			URL url = new URL("http://www.viewer-site.example");
			new HTMLBrowserWindow(url, 800, 600, "Testing Vview HTML Page Viewer");
		}
		catch(Exception ex)	{
			System.out.println("####  ex=" + ex);
		}
	} 	
}
