import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * a panel holding the basic ViewControl Panel, which can be torn off
 * into a separate frame
 */

public class FloatPanel extends Panel
	implements ActionListener {
	
	Frame control_frame;
	Applet applet;
	Button tear_button;
	Panel control_panel;
	Panel sub_panel;
	
	private boolean torn_off = false;
	
	
	/**
	 * Create a FloatPanel
	 */
	public FloatPanel(Applet applet, Panel control_panel) {
		this.applet = applet;
		setLayout(new BorderLayout());
		
		// remember control panel
		this.control_panel = control_panel;

		// make the button
		tear_button  = new Button("Click here to tear controls to separate frame");
		tear_button.setBackground(Color.green);
		tear_button.addActionListener(this);
		this.setBackground( this.applet.getBackground());
		
		Panel p = new Panel();
		p.add(tear_button);
		
		this.add("North", p);
		this.add("Center", control_panel);
		
		validate();
	}
	
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == tear_button) {
			control_frame = new ControlFrame(this.applet, this);

			// remove control panel from the float panel, and add to frame
			getParent().remove(this);
			// An AWT component has only one parent, so adding the control panel to the frame also
			// takes it out of this panel.
			control_frame.add(control_panel);
			
			// show the frame and give it the applet's key listener
			control_frame.show();
			// The applet must also be a ViewClient, or this cast throws.
			control_frame.addKeyListener ((ViewClient) applet);

			// mark state as torn off...
			tear();
		}
	}

	/**
	 * mark control panel state as torn off
	 */
	void tear() {
		torn_off = true;
	}
	
	/**
	 * mark control panel state as not torn off
	 */
	void paste() {
		torn_off = false;
	}
	
	/**
	 * redo layout of our children
	 */
	public void validate() {
		control_panel.validate();
		// control_frame stays null until the panel is first torn off.
		if (control_frame != null)
			control_frame.validate();
	}

	/**
	 * bring torn off control panel forward
	 */
	public void frameToFront() {
		// Does nothing before the first tear, when there is no frame yet.
		if (torn_off)
			control_frame.toFront();
	}
}
