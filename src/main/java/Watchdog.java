/**
 * Runs a background thread that watches for stalls. Every 100 ms it compares the current time with
 * lastTickTime. If more than a second has passed, it calls hideNotify and then showNotify on the
 * shared GameCanvas, then stamps a new lastTickTime. Each constructor call starts another such
 * thread, and all of them share the static fields.
 */
public final class Watchdog implements Runnable {
      public static long lastTickTime = 0;
      public static GameCanvas screen = null;
      private static int instanceCount = 0;

    Watchdog(GameCanvas gameCanvas) {
        instanceCount++;
        // Stamping the time before the thread starts keeps the first check from seeing a gap since
        // time zero.
        lastTickTime = System.currentTimeMillis();
        screen = gameCanvas;
        new Thread(this).start();
    }

    public final void run() {
        while (true) {
            // A gap of over a second means the app was suspended: cycle the canvas notifications.
            if (System.currentTimeMillis() - lastTickTime > 1000) {
                try {
                    boolean wasRunning = !screen.paused;
                    screen.hideNotify();
                    if (wasRunning) {
                        // When the canvas was running, dating its pauseStart back to the last tick
                        // makes the recorded pause begin before the gap instead of at this moment.
                        screen.pauseStart = lastTickTime;
                    }
                    screen.showNotify();
                } catch (Exception exc) {
                }
            }
            lastTickTime = System.currentTimeMillis();
            try {
                Thread.sleep(100L);
            } catch (Exception exc2) {
            }
        }
    }
}
