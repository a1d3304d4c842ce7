/*
 * Runs an applet as a standalone program by hosting it in a window that also answers the applet's
 * stub and context calls. main fills a shared parameter Hashtable from an HTML file through
 * AppletParams and adds host and port from the command line. It may start a local server thread,
 * waits, then builds the frame around a ViewClient and, in playback modes, starts a ViewPlayback
 * thread. A second table maps string keys to input streams that callers store and fetch through
 * this frame.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

//
// Class:  VisitFrame
//
// Purpose:  Frame that holds our View applet and emulates its parent
//           frame, thereby allowing the View application to run outside
//           of a browser as a standalone application.
//

public class VisitFrame extends Frame
                        implements AppletStub, AppletContext {

    /**
     * Stays null until the first getCodeBase or getDocumentBase call, which fills it through
     * getBase.
     */
    private File baseDir    = null;
    /**
     * Null when the three-argument constructor is used; getParameter then returns null for every
     * name.
     */
    private Hashtable params;
    private Applet app;
    /**
     * Filled only by setStream; a repeated key replaces the earlier stream.
     */
    private Hashtable streams;

    public VisitFrame(Applet a, int x, int y, Hashtable h) {
      super();
      params = h;
      this.app = a;
      streams = new Hashtable();
      setTitle(a.getClass().getName());
      this.resize(x, y);
      this.add("Center", a);
      // The stub must be set before init, because init may call getParameter or getCodeBase, and
      // those calls reach this frame.
      a.setStub(this);
      a.init();
      setLocation(50,50);
      this.show();
      // Insets are read once the frame is shown. The resize adds the borders so the applet keeps
      // an x by y area; for example, x=800 with left and right insets of 4 gives a width of 808.
      Insets t = getInsets();
      this.resize(x+t.right+t.left, y+t.bottom+t.top);
      this.validate();
      this.show();
      a.start();
    } // constructor

    public VisitFrame(Applet a, int x, int y) {
      this(a, x, y, null);
    }

    public boolean handleEvent(Event evt) {
       // Closing the window stops and destroys the applet and then exits the JVM, so
       // super.handleEvent is not reached for this event.
       if (evt.id == Event.WINDOW_DESTROY) {
          app.stop();
          app.destroy();
          System.exit(0);
       }
       return super.handleEvent(evt);
    } // handleEvent


    /*
     * getBase - get base directory, resolved from the current
     *           working directory.
     */
    private void getBase() {
        if (baseDir == null) {
            // With working directory /home/u/app, getAbsolutePath gives /home/u/app/. and its
            // parent is /home/u/app, so the base is the working directory itself.
            File execDir = new File(new File(".").getAbsolutePath());
            baseDir = new File(execDir.getParent());
        }
    } // getBase


    public void appletResize(int width, int height) {
        this.resize(width, height);
        this.validate();
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public URL getCodeBase() {
      getBase();
      try {
        // The string is built from File's toString, so it uses the platform separator; returns
        // null if the URL is malformed.
        return new URL("file:" + baseDir + "/");
      } catch(MalformedURLException e) {
        return null;
      }
    }

    public URL getDocumentBase()  {
      getBase();
      try {
        // The document base names a fixed file, foo.html, in the base directory, and nothing
        // checks that the file exists.
        return new URL("file:" + baseDir + "/foo.html");
      } catch(MalformedURLException e) {
        return null;
      }
    }

    public String getParameter(String name) {
        if (params == null) return null;
        return (String)this.params.get(name);
    }

    public boolean isActive() {
        return true;
    }

    public Image getImage(URL u) {
        return Toolkit.getDefaultToolkit().getImage(u);
    }

    /**
     * Audio is not provided, so callers receive null.
     */
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public void showStatus(String msg) {
        System.err.println(msg);
    }

    public Applet getApplet(String name) {
        return null;
    }

    /**
     * Callers receive null here rather than an empty enumeration.
     */
    public Enumeration getApplets() {
        return null;
    }

    public void showDocument(URL url){ }

    public void showDocument(URL url, String frame){ }

    public void setStream(String key, InputStream stream) {
            this.streams.put(key, stream);
    }

    public InputStream getStream(String key) {
            return (InputStream)this.streams.get(key);
    }

    public Iterator getStreamKeys() {
            return this.streams.keySet().iterator();
    }


    public static void main(String args[]) {
        Hashtable   h = new Hashtable(60);
        int         choice, x, y;
        boolean     autoplay;
        boolean     rangeplay;
        String      serverHost = null;
        String      serverPort = null;
        boolean     playback;
        String      sgroup;

        final String[] keylist = {
            "port",
            "width",
            "height",
            "host"
        };

         
        /*
         * Print usage if no args, or if clueless user
         * requests help.
         */
        playback = false;
        // Usage is printed when there are no arguments, or when the only argument starts with ? or
        // -?.
        if ( (args.length == 0) ||
             ((args.length == 1)        &&
             (args[0].startsWith("?") || args[0].startsWith("-?")) )) {
            System.out.println("Usage: java VisitFrame <HTML filename> "  +
                               "<server address> <port>");
            System.out.println("Alternate: java VisitFrame <HTML filename> "
                               + "<mode: autoplay | playback | rangeplay>");
            return;
        }


        // Under this frame, getParameter("VisitFrame") returns a non-null value.
        h.put("VisitFrame","VisitFrame");

        /*
         * Get parameters from HTML file
         */
        AppletParams hp = null;
        try {
          hp = new AppletParams(new FileInputStream(args[0]));
        } catch(Exception e) {
          System.out.println(e);
          return;
        }
        // A false result from tokenIt aborts startup before any window opens.
        if (hp.tokenIt(h, true) == false) {
          System.out.println("Problem with HTML file format");
          return;
        }

        /*
         * Calculate the frame bounds
         */
        String ws = (String)h.get("width");
        // width and height must be in the table as integer strings, otherwise parseInt throws
        // NumberFormatException.
        x = Integer.parseInt(ws);
        ws = (String)h.get("height");
        y = Integer.parseInt(ws);

        /*
         * Check for request for auto, range or recorded playback
         */
        serverHost = args[1].trim();
        autoplay   = false;
        rangeplay  = false;
        // A mode word can replace the server address. autoplay sets autoplay; rangeplay sets both
        // autoplay and rangeplay; playback sets neither. All three switch the host to localhost
        // and turn on playback.
        if ( serverHost.equalsIgnoreCase("autoplay") ||
             serverHost.equalsIgnoreCase("rangeplay") ||
             serverHost.equalsIgnoreCase("playback") ) {
            if (serverHost.equalsIgnoreCase("autoplay"))
                autoplay = true;
            if (serverHost.equalsIgnoreCase("rangeplay")) {
                autoplay = true;
                rangeplay = true;
            }
            serverHost = "localhost";
            playback = true;
        }

        /*
         * Get server address and optional port number from arguments
         */
        serverPort = null;
        // The command-line host overwrites any host value read from the HTML file.
        h.put("host", serverHost);
        if (args.length == 3) {
            serverPort = args[2].trim();
            h.put("port", serverPort);
        }

        /*
         * If not connecting to a remote server,
         * start local server on port 44444
         */
        if (serverPort == null && serverHost.equalsIgnoreCase("localhost")) {
            // The local server starts only when no port argument was given and the host is
            // localhost, which covers every two-argument playback mode; the client is then told
            // port 44444.
            h.put("port", "44444");
            ViewLocalServer Server1 = new ViewLocalServer();
            new Thread(Server1).start();
        }

        // This five-second pause happens in every mode, so any server thread started above has run
        // that long before the client applet is created.
        try { Thread.currentThread().sleep(5000);}catch(Exception e){}

        /*
         * Display Frame and add applet (app) to it
         */
        sgroup = (String)h.get("group");
        if (sgroup == null) sgroup = "Unspecified";
        VisitFrame f =
            new VisitFrame(new ViewClient(), x, y, h);
        f.setTitle("VISITview Client Window      Session group \"" +
                    sgroup + "\"");
        // The playback thread starts after the constructor has already run init and start on the
        // applet.
        if (playback) {
            ViewPlayback Player1 = new ViewPlayback(autoplay,rangeplay);
            new Thread(Player1).start();
        }

    } // main


} // VisitFrame
