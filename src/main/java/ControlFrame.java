import java.applet.Applet;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The frame that holds the torn-off control panel. Closing it puts the
 * controls back at the bottom of the applet.
 */
public class ControlFrame extends Frame {

    public ControlFrame(final Applet applet, final FloatPanel fp) {
	super("VISITview Controls");
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		// The panel must be back in fp before fp returns to the applet's South.
		fp.add("Center", fp.control_panel);
		applet.add("South", fp);
		fp.paste();
		// The applet is laid out again so the restored controls show.
		applet.validate();
		dispose();
	    }
	});
    }

    /**
     * FloatPanel adds the controls, then shows the frame: size it to them.
     */
    public void show() {
	// pack sizes the frame to its contents, so the controls must be added first.
	pack();
	super.show();
    }
}
