/*
 * Loads MIDP images from the resource paths in a fixed table and keeps one cached Image per table
 * slot. loadImage reads a slot's path on first use and returns the cached Image after that.
 * loadImageVariant builds a sibling path by inserting "_" and a suffix before the extension and
 * overwrites the same slot, so later loadImage calls return that variant until reloadImage clears
 * the slot. The two reload methods read a fresh Image on each call without storing it, and every
 * read failure is printed and rethrown as a RuntimeException.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /**
     * Callers pass indices into this table, and the cache array is sized from it, so slot i of the
     * cache always belongs to paths[i].
     */
    public static final String[] paths = new String[]{"/blip4.png", "/g.png", "/h.png", "/ribbon.png", "/ribbon_blank.png", "/smallribbons.png", "/smallribbon_h.png", "/smallribbon_g.png", "/trophy.png", "/trophy_blank.png", "/smalltrophies.png", "/smalltrophy_h.png", "/smalltrophy_g.png", "/arrowh.png", "/arrowv.png", "/letterboardarrows.png", "/letterboardarrows_h.png", "/menu_back.png", "/menu_ok.png", "/de_jeux.png", "/menu_highlight.png", "/menu_particles.png", "/font_helvetica_caps.png", "/font_helvetica_text.png", "/font_puzzle_text.png", "/dollars.png", "/numbers3.png", "/p.png", "", "/outer_wheel4.png", "/wedge_grey.png", "/wedge_mystery.png", "/splash_sony.png", "/splash_bbe.png", "/titlescreen.jpg", "/bottom.jpg", "/t2.png", "/jackpot_underlay.png", "/wof_logo.png", "/fsi.png", "/wedge_bankrupt.png", "/wedge_loseturn.png", "/wedge_freespin.png", "/wedge_jackpot.png", "/bonus-art.png", "/menu_highlight_left.png", "/arrowh_right.png", "/arrowv_up.png", "/arrow_down.png"};
    private static Image[] images = null;

    public final static Image loadImage(int index) {
        // A cached slot is returned as is, even when it holds a variant stored by
        // loadImageVariant.
        if (images[index] != null) {
            return images[index];
        }
        try {
            images[index] = Image.createImage(paths[index]);
        } catch (IOException e) {
            System.out.println("Error loading file: " + paths[index]);
            throw new RuntimeException("Error loading file: " + paths[index]);
        }
        return images[index];
    }

    public final static Image loadImageVariant(int index, String variant) {
        StringBuffer path = new StringBuffer(paths[index]);
        // The suffix goes before the last dot; for example "/g.png" has that dot at index 2, so
        // variant "x" gives "/g_x.png".
        path.insert(paths[index].lastIndexOf('.'), "_" + variant);
        try {
            images[index] = Image.createImage(path.toString());
        } catch (IOException e) {
            System.out.println("Error loading file: " + path.toString());
            throw new RuntimeException("Error loading file: " + path.toString());
        }
        return images[index];
    }

    public final static Image reloadImage(int index) {
        // Clearing the slot makes the next loadImage read the file again, even if a variant was
        // cached there; the Image returned here is never stored.
        images[index] = null;
        Image im = null;
        try {
            im = Image.createImage(paths[index]);
        } catch (IOException e) {
            System.out.println("Error loading file: " + paths[index]);
            throw new RuntimeException("Error loading file: " + paths[index]);
        }
        return im;
    }

    public final static Image reloadImageVariant(int index, String variant) {
        StringBuffer path = null;
        path = new StringBuffer(paths[index]);
        path.insert(paths[index].lastIndexOf('.'), "_" + variant);
        Image im = null;
        try {
            im = Image.createImage(path.toString());
        } catch (IOException e) {
            System.out.println("Error loading file: " + paths[index]);
            throw new RuntimeException("Error loading file: " + paths[index]);
        }
        return im;
    }

    static {
        // Every slot starts null, so the first loadImage for each index reads from the resource.
        ImageLoader.images = new Image[ImageLoader.paths.length];
        for (int i = 0; i < ImageLoader.images.length; ++i) {
            ImageLoader.images[i] = null;
        }
    }
}
