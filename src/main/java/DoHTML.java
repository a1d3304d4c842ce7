import java.io.InputStream;
import java.util.Hashtable;

/**
 * The applet params of a lesson HTML file, read at once.
 */
public class DoHTML extends AppletParams {

    Hashtable params = new Hashtable();

    public DoHTML(InputStream in, boolean print) {
	super(in);
	// The result is ignored. Without a sized applet tag, params stays empty and getParam returns
	// null.
	tokenIt(params, print);
    }

    /**
     * Names are lower case, as tokenIt stores them.
     */
    public String getParam(String name) {
	return (String)params.get(name);
    }
}
