/*
 * Relays lines among the connections held in one shared vector. Every method that touches the
 * vector is synchronized on the server, except currentGroups, which is called only from
 * handleLine, so each client line is handled whole before the next. A client greets with Hello,
 * names itself with UserId and joins with GroupName; any other line goes to the rest of its group.
 */
import java.util.Vector;

/**
 * The relay server's rules: clients say hello, name themselves and join a
 * group; every other line goes to the other clients of the sender's group.
 */
public class ViewServer {

    int port;
    Vector clients = new Vector();

    public ViewServer(int port) {
	this.port = port;
    }

    public synchronized void addClient(Connection c, String group) {
	c.group = group;
	clients.addElement(c);
	c.start();
    }

    public synchronized void listEm() {
	System.out.println("Clients on port " + port + ":");
	for (int i = 0; i < clients.size(); i++) {
	    Connection c = (Connection)clients.elementAt(i);
	    System.out.println("  user " + c.user + ", group " + c.group + ", hello " + c.hello);
	}
    }

    synchronized void removeClient(Connection c) {
	clients.removeElement(c);
	c.close();
    }

    synchronized void handleLine(Connection c, String s) {
	if (s.startsWith("Hello:")) {
	    c.hello = s.substring(6);
	    c.send("Greetings:VISITview server on port " + port);
	    c.send(currentGroups());
	} else if (s.startsWith("UserId:")) {
	    c.user = s.substring(7).trim();
	} else if (s.startsWith("GroupName:")) {
	    String g = s.substring(10).trim();
	    // A leading @ is dropped, so "@Lab" joins the same group as "Lab".
	    if (g.startsWith("@")) g = g.substring(1);
	    c.group = g;
	    listEm();
	} else if (s.startsWith("RemoveMe:")) {
	    removeClient(c);
	} else if (c.group != null) {
	    for (int i = 0; i < clients.size(); i++) {
		Connection o = (Connection)clients.elementAt(i);
		if (o != c && c.group.equals(o.group)) o.send(s);
	    }
	}
    }

    /**
     * "CurrentGroups:2,Lab (2),Math (1)": the number of groups, then each
     * group with its member count.
     */
    String currentGroups() {
	Vector names = new Vector();
	for (int i = 0; i < clients.size(); i++) {
	    String g = ((Connection)clients.elementAt(i)).group;
	    // Each group is listed once, in the order its first member joined.
	    if (g != null && !names.contains(g)) names.addElement(g);
	}
	String s = "CurrentGroups:" + names.size();
	for (int i = 0; i < names.size(); i++) {
	    int n = 0;
	    for (int j = 0; j < clients.size(); j++)
		if (names.elementAt(i).equals(((Connection)clients.elementAt(j)).group)) n++;
	    s += "," + names.elementAt(i) + " (" + n + ")";
	}
	return s;
    }
}
