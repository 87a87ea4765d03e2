/**
 * Counts down a duration while leaving out time spent paused. start arms it only when it is not
 * already running. pause and resume add each paused span to pausedTotal. isExpired returns true
 * exactly once, when the running time minus pausedTotal reaches the duration, and then clears
 * running. reset disarms it.
 */
public final class Stopwatch {
    long duration;
    long startMillis;
    long pausedTotal;
    long pauseStart;
    boolean running = false;
    /**
     * Starting out paused makes isExpired return false before the first start.
     */
    boolean paused = true;

    public final void start(long timeoutMillis) {
        if (!this.running) {
            this.paused = false;
            this.running = true;
            this.pausedTotal = 0;
            this.duration = timeoutMillis;
            this.startMillis = System.currentTimeMillis();
        }
    }

    public final boolean isExpired() {
        if (!this.paused) {
            // For example, with a duration of 3000, started at 10000, paused for 500 ms in all and
            // checked at 13600, the running time is 3600 - 500 = 3100, so the stopwatch has
            // expired.
            if (((System.currentTimeMillis() - this.startMillis) - this.pausedTotal) < this.duration || !this.running) {
                return false;
            }
            this.running = false;
            return true;
        }
        // A paused stopwatch never reports expiry, however long it has been running.
        return false;
    }

    public final void pause() {
        if (this.running && !this.paused) {
            this.pauseStart = System.currentTimeMillis();
            this.paused = true;
        }
    }

    public final void resume() {
        if (this.running && this.paused) {
            this.pausedTotal += System.currentTimeMillis() - this.pauseStart;
            this.paused = false;
        }
    }

    public final void reset() {
        this.paused = true;
        this.running = false;
    }
}
