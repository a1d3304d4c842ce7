/*
 * Shows the page names copied from a Choice in a list window. List picks, the Prev and Next
 * buttons and the arrow keys all call the owning ViewClient's doPage with a step of -1, 0 or 1 and
 * a page index, passing the Keep graphics state and then clearing it. The client keeps the window
 * in step through setSelected and setKeepGraphics. Close writes the window's current size back
 * into the caller's Dimension before disposing.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;

/*
 * A scrolling list of pages with navigation buttons and a checkbox.
 */
public class ViewDatasets extends Frame {

    private List pageList;
    private Button next, selected, prev, remove, blank;
    private Checkbox keepGraphics;
    ViewClient parent;
    /**
     * Page index last set by setSelected or by a list pick that carried an Integer; Prev, Next and
     * the arrow keys step from it.
     */
    private int index;
    private String name;
    private Dimension dim;

    public ViewDatasets(Choice choiceItems, ViewClient client, Dimension dim) {

	parent = client;
	this.dim = dim;

	setTitle( "VISITview Page Selection Window" );
	setFont(new Font("Helvetica", Font.PLAIN, 11));

	// Ten rows are visible; the rest scroll.
	pageList = new List(10);
	int i, numitems;
	numitems = choiceItems.getItemCount();
	for (i=0; i < numitems; i++) {
	    String s = choiceItems.getItem(i);
	    pageList.add(s);
	}

	next = new Button("Next");
	prev = new Button("Prev");
	keepGraphics = new Checkbox("Keep graphics");
	remove = new Button("Close");
	blank = new Button("Blackboard");
	Panel p1 = new Panel();
	p1.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
	Panel p2 = new Panel();
	p2.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
	p2.add(prev);
	p2.add(next);
	p2.add(new Label("    "));
	p2.add(remove);
	p1.add(blank);
	p1.add(keepGraphics);
	Panel p3 = new Panel();
	p3.setLayout(new BorderLayout(0, 0));
	p3.add("North", p1);
	p3.add("South", p2);

	setLayout(new BorderLayout(5, 5));
	add("South", p3);
	add("Center", pageList); 
	// dim is the caller's object, held without copying, so Close can store the final size in it
	// and a later window built with the same object opens at that size.
	resize(this.dim);

	setLocation(10, 10);
	show();
    }

    public void setSelected(int x) {
	index = x;
	pageList.select(index);
    }

    public void setKeepGraphics(boolean state) {
	keepGraphics.setState(state);
    }

    public boolean action(Event e, Object o) {
	if (e.target == prev) {
	    // The checkbox is reset after each page change, so keeping graphics has to be ticked again
	    // for the next change.
	    parent.doPage(-1, index, keepGraphics.getState());
	    keepGraphics.setState(false);
	    return true;
	}
	else if (e.target == next) {
	    parent.doPage(1, index, keepGraphics.getState());
	    keepGraphics.setState(false);
	    return true;
	}
	else if (e.target == remove) {
	    // Fields are copied into dim rather than replacing it, because only the shared object is
	    // seen by the caller.
	    Dimension d = this.size();
	    dim.height = d.height;
	    dim.width = d.width;
	    this.dispose();
	    return true;
	}
	else if (e.target == blank) {
	    parent.toggleBlank();
	    return true;
	}
	return false;
    }

    // need this here because cannot do action from a List
    public boolean handleEvent(Event evt) {
	// An AWT list pick carries the row index as an Integer, while a double-click action carries
	// the item text as a String. Both branches send getSelectedIndex with step 0, but only the
	// Integer branch updates index.
	if ((evt.target == pageList) && (evt.arg != null)) {
	    if (evt.arg instanceof Integer) {
	        index = ((Integer)evt.arg).intValue();
                System.out.println("selected index = " + index);
	        int i = pageList.getSelectedIndex();
                System.out.println("getSelected = " + i);
	        parent.doPage(0, i, keepGraphics.getState());
		keepGraphics.setState(false);
	        return true;
            }
	    else if (evt.arg instanceof String) {
	        name = (String)evt.arg;
                System.out.println("selected name = " + name);
	        int i = pageList.getSelectedIndex();
                System.out.println("getSelected = " + i);
	        parent.doPage(0, i, keepGraphics.getState());
		keepGraphics.setState(false);
	        return true;
            }
        }
	// Checkbox toggles are reported straight to the client, and the event still goes on to the
	// superclass.
	if (evt.target == keepGraphics) {
	    parent.setKeepGraphics(keepGraphics.getState());
	}
	return super.handleEvent(evt);
    }

    /**
     * Right and Left step pages, Up and Down step frames. Returning true consumes every key event.
     */
    public boolean keyDown(Event ev, int key) {
	// Only KEY_ACTION events, such as the arrow keys, are acted on; ordinary typed keys fall
	// through unhandled.
	if (ev.id == Event.KEY_ACTION) {
	    if (ev.key == Event.RIGHT) {
		parent.doPage(1, index, keepGraphics.getState());
		keepGraphics.setState(false);
	    }
	    else if (ev.key == Event.LEFT) {
		parent.doPage(-1, index, keepGraphics.getState());
		keepGraphics.setState(false);
	    }
	    else if (ev.key == Event.UP) {
		// Up sends +1 to doFrame and Down sends -1.
		parent.doFrame(1);
	    }
	    else if (ev.key == Event.DOWN) {
		parent.doFrame(-1);
	    }
	}
	return true;
    }

    /**
     * Builds a sample window from twelve items with no client. setSelected(10) highlights the
     * eleventh row, "11. eleven".
     */
    public static void main(String[] args) {
	Choice c = new Choice();
	c.add("This is the first item");
	c.add("Second");
	c.add("Third item");
	c.add("Number four si the best");
	c.add("5 alive");
	c.add("six -- pick up stix");
	c.add("seven in heaven");
	c.add("eight -- need a date?");
	c.add("love potion number 9");
	c.add("one zero");
	c.add("11. eleven");
	c.add("one dozen");
	Dimension dim = new Dimension(300, 200);
	ViewDatasets app_window = new ViewDatasets(c, null, dim);
	app_window.setSelected(10);
    }

}
