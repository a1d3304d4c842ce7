/**
 * Plays a recorded lesson into the running ViewClient's group: autoplay
 * from the first page, rangeplay from the page picked, or page by page.
 */
public class ViewPlayback implements Runnable {

    boolean autoplay;
    boolean rangeplay;

    public ViewPlayback(boolean autoplay, boolean rangeplay) {
	this.autoplay = autoplay;
	this.rangeplay = rangeplay;
    }

    public void run() {
	// ViewClient.init must have run, or this is null.
	ViewClient client = ViewClient.current;
	String group = client.getParameter("group");
	if (group == null) group = "Unspecified";
	ViewBrowserPlay player = new ViewBrowserPlay(client, group,
		client.getParameter("host"), Integer.parseInt(client.getParameter("port")));
	// Not autoplay means page by page. Autoplay without rangeplay starts at page 0. Rangeplay
	// leaves the page pointer as the player has it.
	if (!autoplay) {
	    player.setAutoMode(false);
	} else if (!rangeplay) {
	    player.pagePointer = 0;
	    player.playSelectedPage();
	}
	// Runs on the caller's thread.
	player.run();
    }
}
