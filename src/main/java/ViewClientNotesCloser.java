/*
 * Clears the ViewClient's instnotes reference when the window it listens to starts closing;
 * nothing else is touched.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ViewClientNotesCloser extends WindowAdapter
{
    private final ViewClient client;

    ViewClientNotesCloser(final ViewClient viewClient)
    {
        client = viewClient;
    }

    public void windowClosing(WindowEvent event)
    {
        client.instnotes = null;
    }
}
