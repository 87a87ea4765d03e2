import javax.microedition.lcdui.Graphics;

// Stores one board cell and owns the renderer that draws it.
public final class Cell {

    // Set when the cell must be redrawn on the next draw call.
    public boolean needsRedraw;

    // Renderer that draws this cell.
    AvatarLayers renderer;

    /**
     * Both constructors give the cell its own renderer bound to this instance.
     */
    public Cell() {
        this.row = (byte) 0;
        this.column = (byte) 0;
        this.kind = (byte) 0;
        this.needsRedraw = false;
        this.renderer = new AvatarLayers(this, 0);
    }

    public Cell(int row, int col, int kind) {
        this.row = (byte) 0;
        this.column = (byte) 0;
        this.kind = (byte) 0;
        this.needsRedraw = false;
        this.row = (byte) row;
        this.column = (byte) col;
        this.kind = (byte) kind;
        this.renderer = new AvatarLayers(this, 0);
    }

    public final void resetRenderer() {
        this.renderer = new AvatarLayers(this, 0);
    }

    public byte row;

    public byte column;

    public byte kind;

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
     * The first metric is the renderer height and the second is the width.
     */
    public final int getFirstMetric() {
        return renderer.getHeight();
    }

    public final int getSecondMetric() {
        return renderer.getWidth();
    }
}
