/*
 * Renders characters through TextRenderer onto off-screen images filled with grey, then inspects
 * their pixels. Each character must ink some pixels but less than three quarters of its cell, and
 * no two characters of a string may produce the same image. The second test draws wrapped text
 * with a y of -1, from both kinds of text, and checks that the inked rows straddle the middle row.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text the game draws from its glyph sheets reads: each character has a shape of its own. */
public class GlyphSheetTest {
    /**
     * Compared with the low 24 bits of each pixel, so alpha is ignored. Ink of exactly this grey
     * would count as blank.
     */
    static final int BACKGROUND = 0x808080;

    /** Draws one character of the kind as the game does and returns the pixels of its cell. */
    static int[] draw(char ch, int kind) {
        // The cell is as wide as the glyph's advance and as tall as one line of the kind, so the
        // pixel array covers that one character.
        int width = TextRenderer.glyphAdvance(kind, TextRenderer.glyphIndex(ch, kind));
        int height = TextRenderer.lineHeight(kind);
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, width, height);
        TextRenderer.drawLine(g, String.valueOf(ch), kind, 0, 0, false, false, null, 0, 0, 0);
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    static void assertReadable(String text, int kind) {
        int[][] drawn = new int[text.length()][];
        for (int i = 0; i < text.length(); i++) {
            drawn[i] = draw(text.charAt(i), kind);
            int inked = 0;
            for (int pixel : drawn[i]) {
                inked += (pixel & 0xFFFFFF) != BACKGROUND ? 1 : 0;
            }
            assertTrue(text.charAt(i) + " of kind " + kind + " is drawn", inked > 0);
            // For a 10 by 12 cell of 120 pixels, 90 or more inked pixels fail as a solid block.
            assertTrue(text.charAt(i) + " of kind " + kind + " is a shape, not a block", inked < drawn[i].length * 3 / 4);
            for (int j = 0; j < i; j++) {
                // Each drawing is compared with every earlier one of the string, so two characters
                // sharing a shape fail.
                assertFalse(text.charAt(i) + " differs from " + text.charAt(j), Arrays.equals(drawn[i], drawn[j]));
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.boot("/game.jad");
    }

    @Test
    public void boardAndMessageSheetsDrawEachCharacter() throws Exception {
        assertReadable("BCDEHNOPRSUZ0?", 12);
        assertReadable("Aae\u00e9\u00e8\u00ca\u00dc\u00fc\u00df\u00f1\u00a1\u00bfg5", 9);
    }

    /** A y of -1 centres wrapped text on the screen, drawn from the message sheet or the system font. */
    @Test
    public void wrappedTextWithoutARowIsCentred() throws Exception {
        for (int kind : new int[] {9, TextRenderer.KIND_A}) {
            for (boolean spaced : new boolean[] {false, true}) {
                Image image = Image.createImage(GameCanvas.width, GameCanvas.height);
                Graphics g = image.getGraphics();
                g.setColor(BACKGROUND);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                if (spaced) {
                    TextRenderer.drawWrappedSpaced(g, "Spin", kind, -1, -1, GameCanvas.width, false, false, 0, 0, 0, -2);
                } else {
                    TextRenderer.drawWrapped(g, "Spin", kind, -1, -1, GameCanvas.width, false, false, 0, 0, 0);
                }
                int[] pixels = new int[GameCanvas.width * GameCanvas.height];
                image.getRGB(pixels, 0, GameCanvas.width, 0, 0, GameCanvas.width, GameCanvas.height);
                int top = GameCanvas.height, bottom = -1;
                for (int i = 0; i < pixels.length; i++) {
                    if ((pixels[i] & 0xFFFFFF) != BACKGROUND) {
                        top = Math.min(top, i / GameCanvas.width);
                        bottom = i / GameCanvas.width;
                    }
                }
                // The scan is row by row, so top is the first inked row and bottom the last. On a
                // 320-high canvas, the ink must start above row 160 and end below it.
                assertTrue("kind " + kind + " from " + top + " to " + bottom, top < GameCanvas.height / 2 && bottom > GameCanvas.height / 2);
            }
        }
    }
}
