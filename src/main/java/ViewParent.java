/**
 * What a TalkThread reports to: each line from the server, and status and
 * message-line text.
 */
public interface ViewParent {
    /**
     * Called on the TalkThread's reader thread for every line.
     */
    public void handleMessage(String s);
    public void showStatus(String s);
    public void setMessageImage(String s);
}
