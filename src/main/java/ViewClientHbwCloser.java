/*
 * Clears the ViewClient's hbw reference when the window it listens to starts closing; nothing else
 * is touched.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ViewClientHbwCloser extends WindowAdapter
{
    private final ViewClient client;

    ViewClientHbwCloser(final ViewClient viewClient)
    {
        client = viewClient;
    }

    public void windowClosing(WindowEvent event)
    {
        client.hbw = null;
    }
}
