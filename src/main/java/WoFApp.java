/*
 * Serves as the MIDlet entry point, keeping global game settings in static fields. startApp reads
 * numeric application properties once and calls initGame, which creates the save manager, the
 * GameCanvas and the canvas thread. Later, loadMenus and loadDialog parse '~'-delimited text
 * resources named after the current language. The restarting flag set by initGame tells loadMenus
 * and Localizer.load to release old data first. destroyApp saves, stops the canvas and the sound,
 * and waits for the canvas thread before reporting destruction.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class WoFApp extends MIDlet {
     Display display = null;
     GameCanvas screen = null;
     public static int languageIndex = 0;
     public static String language = "en";
     public static boolean languageMenu = true;
     public static String bonusText = "";
     public static boolean soundOn = true;
     public static byte mode = 0;
     public static byte stateA = 0;
     public static byte stateB = 0;
     public static boolean restarting = false;
     public static int moreGamesMode = 0;
     public static String moreGamesUrl = "";
     public boolean[][] objectFlags = null;
     public String[] menuTitles = null;
     public String[][] menuItems = null;
     public String[][][] menuSubItems = null;
     public static long frameA = 0L;
     public static long frameB = 0L;
     public static String pendingText = "";
     public static int[] slotCountsA = new int[6];
     public static int[] slotCountsB = new int[6];
     public static int[] slotCountsC = new int[6];
     public static boolean[] slotFlags = new boolean[6];
     public static boolean ready = false;
     public static int columns = 2;
     public static boolean[] enabledFlags = {false, false};
     public static int[] puzzleSetCounts = {40, 36};
     public static int puzzleBank = 0;
     public static int nextPuzzleSet = 0;
     public static byte direction = -1;
     public static int scoreA = 0;
     public static int scoreB = 0;
     public static int setNumber = 0;
     public static boolean flagA = false;
     public static boolean languageChosen = false;
     MenuSet savedPuzzleSet;
     SoundPlayer audio = new SoundPlayer();
     Localizer localizer = new Localizer();
     SaveManager saveManager = null;
     byte saveSlot = 0;
     byte menuReturnState = 0;
     int bytesRead = 0;
     boolean skipBlink = false;
     boolean testKeys = false;
     int[] cursorSlots = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
     private boolean initialized = false;
     int lowThreshold;
     int midLowThreshold;
     int midHighThreshold;
     int highThreshold;
     String placeholder = "NULL";
     byte[] buttonStates = {0, 0, 0, 0};
     Vector history = new Vector();

    public final void startApp() throws MIDletStateChangeException {
        String property;
        // On later calls, such as a resume after pauseApp, only the canvas is notified, so
        // properties are read and the game is built just once.
        if (this.initialized) {
            this.screen.showNotify();
            return;
        }
        // Test keys turn on only when the property value starts with '1'.
        if ((property = getAppProperty("TESTKEYS")) != null && property.charAt(0) == '1') {
            this.testKeys = true;
        }
        // Each threshold stays 0 when its property is absent.
        if (getAppProperty("low") != null) {
            this.lowThreshold = Integer.parseInt(getAppProperty("low"));
        }
        if (getAppProperty("mid-low") != null) {
            this.midLowThreshold = Integer.parseInt(getAppProperty("mid-low"));
        }
        if (getAppProperty("mid-high") != null) {
            this.midHighThreshold = Integer.parseInt(getAppProperty("mid-high"));
        }
        if (getAppProperty("high") != null) {
            this.highThreshold = Integer.parseInt(getAppProperty("high"));
        }
        if (getAppProperty("sub") != null) {
            Integer.parseInt(getAppProperty("sub"));
        }
        if (getAppProperty("carrier") != null) {
            Integer.parseInt(getAppProperty("carrier"));
        }
        initGame(false);
        this.initialized = true;
    }

    protected final void pauseApp() {
        this.screen.hideNotify();
    }

    public final void destroyApp(boolean z) {
        // Saving runs before the canvas is stopped, so the state is stored while the game objects
        // still exist.
        this.saveManager.save();
        this.screen.stop();
        this.audio.stopTrack();
        try {
            // Joining waits for the canvas thread to leave its loop before notifyDestroyed ends
            // the MIDlet.
            if (this.screen.thread != null) {
                this.screen.thread.join();
            }
        } catch (Exception e) {
        }
        notifyDestroyed();
    }

    public final void initGame(boolean isRestart) {
        // Stored in a static field so that loadMenus and Localizer.load can read it during the
        // rebuild.
        restarting = isRestart;
        if (isRestart) {
            this.display = null;
            // The 200 ms sleep gives the old canvas thread time to see stopped before the
            // reference is dropped, and clearing display forces a new canvas below.
            this.screen.stopped = true;
            try {
                Thread.sleep(200L);
            } catch (Exception exc) {
            }
            this.screen = null;
        }
        try {
            // The save manager is created only on the first start, and restarts keep it.
            if (!isRestart) {
                this.saveManager = new SaveManager(this);
            }
            readMoreGames();
            // display is null only on the first start or after a restart; otherwise the current
            // canvas and thread are left running.
            if (this.display == null) {
                this.screen = new GameCanvas(this);
                this.display = Display.getDisplay(this);
                this.display.setCurrent(this.screen);
                this.screen.thread = new Thread(this.screen);
                this.screen.thread.start();
            }
        } catch (Throwable th) {
        }
    }

    public final void loadMenus(int numMenus) {
        // On a restart the old arrays are released and a collection is requested before the new
        // ones are allocated.
        if (restarting) {
            this.objectFlags = null;
            this.menuTitles = null;
            this.menuItems = null;
            this.menuSubItems = null;
            collectGarbage();
        }
        int row = 0;
        int idx = 0;
        this.objectFlags = new boolean[25][6];
        this.menuTitles = new String[numMenus];
        this.menuItems = new String[numMenus][];
        this.menuSubItems = new String[numMenus][2][];
        String[] sub = null;
        try {
            InputStream stream = getClass().getResourceAsStream(new StringBuffer().append("/menu_").append(getLanguage()).append(".txt").toString());
            InputStream objStream = null;
            if (stream != null) {
                // Each menu reads four token lines in turn: the title (first token only), the
                // items, and two sub-item lists. The empty-body loops skip lines that yield no
                // tokens, such as blank or '#' lines.
                for (int i = 0; i < numMenus; i++) {
                    while ((sub = readTokens(stream)) == null) {
                    }
                    this.menuTitles[i] = sub[0];
                    while ((sub = readTokens(stream)) == null) {
                    }
                    this.menuItems[i] = sub;
                    while ((sub = readTokens(stream)) == null) {
                    }
                    this.menuSubItems[i][0] = sub;
                    while ((sub = readTokens(stream)) == null) {
                    }
                    this.menuSubItems[i][1] = sub;
                }
                stream.close();
            }
            // A missing menu resource still leaves object.txt to be read.
            if ((objStream = getClass().getResourceAsStream("/object.txt")) != null) {
                for (int r = 0; r < 25; r++) {
                    while ((sub = readTokens(objStream)) == null) {
                    }
                    for (int c = 0; c < sub.length; c++) {
                        // Only the token "1" sets a flag; any other number leaves it false.
                        this.objectFlags[r][c] = Integer.valueOf(sub[c]).intValue() == 1;
                    }
                }
            }
            objStream.close();
        } catch (Exception exc) {
        }
        // The string table loads after the menus, using the same language and the same restarting
        // flag.
        this.localizer.load();
    }

    // Reads one line of '~'-delimited tokens; a '#' outside a token skips the rest of the line.
    private String[] readTokens(InputStream stream) {
        Vector vec = new Vector();
        String[] tokens = null;
        StringBuffer buf = new StringBuffer();
        boolean escaped = false;
        int val = 0;
        try {
            while (val != -1) {
                val = stream.read();
                // A newline inside a token becomes part of the token, while outside one it ends
                // the line.
                if (val == 10) {
                    if (escaped) {
                        buf.append((char) val);
                    } else {
                        break;
                    }
                } else if (val == 126) {
                    if (escaped) {
                        escaped = false;
                        String s = buf.toString();
                        // An empty pair adds null, so token positions are kept; for example,
                        // "~A~~~~B~" yields A, null, B.
                        if (s.length() > 0) {
                            vec.addElement(s);
                        } else {
                            vec.addElement(null);
                        }
                        buf.delete(0, buf.length());
                    } else {
                        escaped = true;
                    }
                } else if (escaped) {
                    buf.append((char) val);
                } else if (val == 35) {
                    // Consumes the rest of the commented line, up to the newline or end of stream.
                    while (val != 10 && (val = stream.read()) != -1) {
                    }
                    break;
                }
            }
            // Returns null when the line held no tokens, which the callers' loops treat as a line
            // to skip.
            if (vec.size() > 0) {
                tokens = new String[vec.size()];
                for (int i = 0; i < vec.size(); i++) {
                    tokens[i] = (String) vec.elementAt(i);
                }
            }
        } catch (Exception e) {
        }
        return tokens;
    }

    /**
     * Returns the i-th entry, counted from zero, that readLevel parses from /d_<language>.txt; for
     * example, i = 2 skips two entries and returns the third. It returns null if the resource is
     * missing or runs out first.
     */
    public final MenuSet loadDialog(int i) {
        MenuSet result = null;
        int counter = 0;
        InputStream input = null;
        try {
            input = getClass().getResourceAsStream(new StringBuffer().append("/d_").append(getLanguage()).append(".txt").toString());
            if (input != null) {
                while (true) {
                    result = this.screen.game.readLevel(input, false);
                    if (result != null) {
                        if (counter != i) {
                            counter++;
                        } else {
                            return result;
                        }
                    } else {
                        return null;
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // After an exception, the entry readLevel produced last is returned, which may be an
            // earlier one or null.
            e.printStackTrace();
            return result;
        } finally {
            try {
                // Closing a null input throws, and that exception is ignored here.
                input.close();
            } catch (Exception e) {
            }
        }
    }

    public static final void selectLanguage(int id) {
        Locale.setLanguage(id);
    }

    public static final int getLanguageIndex() {
        return languageIndex;
    }

    public static final String getLanguage() {
        return language;
    }

    public final void readMoreGames() {
        // The More-Games application property, which is null if undefined, is handed on to
        // Locale.applyMoreGames.
        Locale.applyMoreGames(getAppProperty("More-Games"));
    }

    public final void openMoreGamesUrl() {
        try {
            // In MIDP, platformRequest returns true when the MIDlet must exit before the request
            // can be handled, so the app saves and shuts down in that case.
            if (platformRequest(moreGamesUrl)) {
                destroyApp(true);
            }
        } catch (Exception e) {
        }
    }

    public static final void collectGarbage() {
        // System.gc only suggests a collection, and the runtime may ignore it.
        System.gc();
    }
}
