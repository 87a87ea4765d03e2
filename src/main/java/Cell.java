import javax.microedition.lcdui.Graphics;

// Stores a player's avatar (hair, skin tone and clothes) and owns the renderer that draws it.
public final class Cell {

    // Set when the cell must be redrawn on the next draw call.
    public boolean needsRedraw;

    // Renderer that draws this cell.
    AvatarLayers renderer;

    /**
     * Both constructors give the cell its own renderer bound to this instance.
     */
    public Cell() {
        this.hair = 0;
        this.skin = 0;
        this.clothes = 0;
        this.needsRedraw = false;
        this.renderer = new AvatarLayers(this, 0);
    }

    public Cell(int hair, int skin, int clothes) {
        this.needsRedraw = false;
        this.hair = (byte) hair;
        this.skin = (byte) skin;
        this.clothes = (byte) clothes;
        this.renderer = new AvatarLayers(this, 0);
    }

    public final void resetRenderer() {
        this.renderer = new AvatarLayers(this, 0);
    }

    public byte hair;

    public byte skin;

    public byte clothes;

    /**
     * The cell draws only when flagged or when allowSuper forces it. The flag is cleared either
     * way, so one pending redraw is used up by any call.
     */
    final void draw(Graphics graphics, int x, int y, boolean allowSuper) {
        if ((needsRedraw) || (allowSuper)) {
            renderer.draw(graphics, x, y, this);
        }
        needsRedraw = false;
    }

    /**
     * Both sizes come from the renderer.
     */
    public final int getHeight() {
        return renderer.getHeight();
    }

    public final int getWidth() {
        return renderer.getWidth();
    }
}
