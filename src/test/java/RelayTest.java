import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RelayTest {

    @Test
    public void linesGoToTheSendersGroupOnly() throws Exception {
	int port = Listener.startServer();
	Listener a = new Listener(port, "Lab");
	// The leading '@' is dropped, so b joins Lab.
	Listener b = new Listener(port, "@Lab");
	Listener c = new Listener(port, "Math");
	// This client joins no group and only asks for the group list.
	Listener none = new Listener(port, null);

	a.talk.send("Frame: 2");
	assertEquals("Frame: 2", b.next("Frame:"));
	// had the server sent the line to c or back to a, it would come before their Greetings
	c.talk.send("Hello:true");
	assertTrue(c.next("").startsWith("Greetings:"));
	a.talk.send("Hello:true");
	assertTrue(a.next("").startsWith("Greetings:"));

	none.talk.send("Hello:true");
	// Lab comes first because its first member joined before Math's.
	assertEquals("CurrentGroups:2,Lab (2),Math (1)", none.next("CurrentGroups:"));

	// a client that leaves is dropped from its group
	b.talk.send("RemoveMe:");
	// Removal happens on the server's own thread, so the test polls until Lab drops to 1.
	assertEquals("CurrentGroups:2,Lab (1),Math (1)", none.waitForGroups("Lab (1)"));
    }
}
