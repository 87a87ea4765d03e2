/*
 * Draws a horizontal bar with a marker that sweeps back and forth near the bottom of the screen.
 * While start has set moving, each update call moves the marker current by 9 pixels and reflects
 * it off either end. update also sets dirty, and paint redraws only when that flag and its
 * argument are both true. stopAndGetPosition freezes the marker and turns its offset into a value
 * stored in position.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollBar {
    int left;
    int right;
    int position;
    int current;
    int width;
    int height;
    int clipX;
    int top;
    int speed;
    boolean moving;
    boolean dirty;

    public ScrollBar(int screenWidth, int screenHeight, int padding) {
        this.width = screenWidth;
        this.height = screenHeight;
        try {
            this.clipX = 0;
            // The bar is 20 pixels tall and sits 2 pixels above the bottom edge.
            this.top = screenHeight - 20 - 2;
            this.left = this.clipX;
            // With clipX and left both 0 this reduces to screenWidth - 4 - padding; for example,
            // width 176 and padding 10 give right = 162.
            this.right = (((((this.clipX + screenWidth) - this.left) - 4) - padding) + 2) - 2;
            this.position = 24;
            this.current = this.left;
            this.speed = 9;
        } catch (Exception e) {
            return;
        }
    }

    public final void start() {
        this.moving = true;
    }

    public final int stopAndGetPosition() {
        this.moving = false;
        // Every 3 pixels of travel add 1 to a base of 24; for example, current 90 with left 0
        // gives 24 + 30 = 54.
        this.position = 24 + ((this.current - this.left) / 3);
        return this.position;
    }

    public final void paint(Graphics graphics, boolean z) {
        if (z && this.dirty) {
            drawBar(graphics);
        }
    }

    private void drawBar(Graphics graphics) {
        this.dirty = false;
        graphics.setClip(this.clipX, this.top, this.right, 20);
        graphics.setColor(0);
        graphics.fillRect(this.left, this.top, this.right, 20);
        graphics.setColor(690135);
        graphics.fillRect(this.left, this.top + 1, this.current - this.left, 20);
        graphics.setColor(5297907);
        graphics.fillRect(this.left, this.top + 4, this.current - this.left, 14);
        graphics.setColor(6089215);
        // Ticks are 2 pixels wide and 3 apart, and the tick color changes from the marker offset
        // onward.
        for (int startX = this.left; startX < this.right; startX += 3) {
            if (startX >= this.current - this.left) {
                graphics.setColor(5919578);
            }
            graphics.fillRect(startX, this.top + 2, 2, 18);
        }
        // Restores a full-screen clip so later drawing is not confined to the bar.
        graphics.setClip(0, 0, this.width, this.height);
    }

    public final void update() {
        if (this.moving) {
            this.current += this.speed;
            // Bounce off either end of the bar.
            if (this.current <= this.left) {
                // The overshoot is mirrored back into range; for example, with right 162, current
                // 158 + 9 = 167 becomes 162 - 5 = 157, and speed turns to -9.
                this.current = this.left + (this.left - this.current);
                this.speed = 9;
            }
            if (this.current >= this.right) {
                this.current = this.right - (this.current - this.right);
                this.speed = -9;
            }
        }
        this.dirty = true;
    }

    public final void reset() {
        this.moving = false;
        this.current = this.left;
    }
}
