import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet in MicroEmulator's Headless host inside the test JVM and presses keys on
 * its canvas, as a person at the phone would.
 */
final class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static WoFApp app;

    /** Starts the MIDlet with the given JAD (a test resource) and waits for the first menu. */
    static WoFApp boot(String jad) throws Exception {
        // The JAD must be on the test classpath; a missing resource leaves getResource null and
        // the boot fails here.
        String path = new java.io.File(GameHarness.class.getResource(jad).toURI()).getPath();
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--propertiesjad", path,
                "--resizableDevice", "240", "320", "WoFApp"});
        waitUntil("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof WoFApp);
        app = (WoFApp) MIDletBridge.getCurrentMIDlet();
        // Phase 0 is the menu phase. The wait ends once the screen exists and shows a menu.
        waitUntil("the first menu", () -> app.screen != null && app.screen.phase == 0);
        return app;
    }

    static MenuScreen menu() {
        return app.screen.menu;
    }

    static GameScreen game() {
        return app.screen.game;
    }

    /** Presses one key, then gives the game loop a few frames to act on it. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // Takes the same lock the tests hold around direct changes to the game, so a key never
            // lands halfway through one.
            synchronized (app.screen.game) {
                app.screen.keyPressed(key);
            }
            // Callers read game state right after a press, so each key relies on this 120 ms
            // pause.
            Thread.sleep(120);
        }
    }

    /** Moves the menu selection to the item shown with the given text and presses OK. */
    static void choose(String item) throws InterruptedException {
        // Bounded by the item count, so an item that is not in the menu fails below instead of
        // looping. This assumes DOWN moves the selection by one.
        for (int i = 0; i < menu().itemCount && !item.equals(menu().items[menu().selected]); i++) {
            press(DOWN);
        }
        if (!item.equals(menu().items[menu().selected])) {
            throw new AssertionError("no menu item " + item + " in state " + menu().state);
        }
        press(FIRE);
    }

    /** Reads a private number field of a game object, such as the viewer's cursor. */
    static int read(Object owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        // The field must hold a Number, or the cast throws.
        return ((Number) f.get(owner)).intValue();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(String what, Condition condition) throws Exception {
        // Polls every 50 ms for at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (NullPointerException notYet) {
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
