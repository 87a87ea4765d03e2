/*
 * Draws text on a MIDP Graphics either from bitmap glyph sheets (font kinds 9 to 12, each drawing
 * from glyphImages[kind]) or with a system font coloured per kind (13 to 16). All state is static:
 * initialize must run first to load images and the font and to remap the KIND_ constants. After
 * that, wrapText splits a string into lines that fit a width, drawWrapped and drawWrappedSpaced
 * draw a scrolling window of those lines through drawLine, and scrollUp, scrollDown and
 * resetScroll move that window over the lines kept from the last wrapped draw. Glyph metrics come
 * from glyphIndex, which maps a character code to a sheet cell, and from the per-sheet tables read
 * by lineHeight, baseline, spacing and glyphAdvance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    // Width of the widest line from the most recent wrap.
    private static int lineWidth;

    // Screen width used for centering and clipping.
    private static int screenWidth;

    /**
     * Screen height; drawLine centres on half of it when y is -1, and the wrapped loops stop
     * before a line would pass its bottom.
     */
    private static int screenHeight;

    // System font used for font kinds 13 to 16.
    private static Font font = null;

    // Extra padding added to the system font height for each line.
    private static int spacing = 6;

    /**
     * Text of the most recent drawWrapped or drawWrappedSpaced call.
     */
    private static String currentText;

    /**
     * Lines from the most recent drawWrapped or drawWrappedSpaced call; scrollDown reads their
     * count, so it needs one of those calls first.
     */
    private static String[] lines = null;

    /**
     * Index of the first visible line; scrollUp and scrollDown keep it between 0 and lines.length
     * - maxVisibleLines.
     */
    private static int scrollOffset = 0;

    /**
     * Number of lines shown at once before the scroll window and indicators take over; resetScroll
     * restores 7.
     */
    private static int maxVisibleLines = 7;

    /**
     * Sprite sheets indexed by font kind; initialize loads slots 9 and 12 and points slots 10 and
     * 11 at the slot 9 sheet.
     */
    private static Image[] glyphImages = new Image[13];

    /**
     * Strip tile drawn to the right of an outlined line; leftTile is created from it with an image
     * transform and drawn on the left.
     */
    private static Image rightTile;

    private static Image leftTile;

    /**
     * Arrow images drawn at each end of an outlined line.
     */
    private static Image rightArrow;

    private static Image leftArrow;

    /**
     * Font kinds that topOffset lifts by 2 px; they start as 0, 1, 2 and 4 to 8, and initialize
     * reassigns all eight to the system-font kinds 13 to 16.
     */
    public static int KIND_A = 0;

    public static int KIND_B = 1;

    public static int KIND_C = 2;

    public static int KIND_D = 4;

    public static int KIND_E = 5;

    public static int KIND_F = 6;

    public static int KIND_G = 7;

    public static int KIND_H = 8;

    /**
     * Row heights per sheet: entry 1 for kinds 9 to 11, entry 2 for kind 12 and entry 0 for the
     * rest, which initialize overwrites with the system font height plus spacing.
     */
    private static byte[] lineHeights = { 29, 22, 17 };

    /**
     * Horizontal pitch of glyph cells in each sheet, in the same entry order; drawLine multiplies
     * the cell column by it.
     */
    private static byte[] baselineOffsets = { 20, 17, 14 };

    /**
     * Cells per sheet row, used by drawLine to split a glyph index into column and row.
     */
    private static final byte[] glyphSpacing = { 21, 27, 29 };

    /**
     * Advance widths by glyph index, one row per sheet. The third row has 59 entries, matching
     * glyphIndex for kind 12, which yields only -1, 0 to 58 or 31.
     */
    private static byte[][] glyphWidths = { { 5, 6, 13, 15, 14, 19, 17, 7, 10, 10, 12, 16, 7, 11, 8, 13, 15, 11, 13, 14, 14, 14, 13,
            15, 15, 14, 7, 7, 16, 16, 16, 14, 19, 17, 15, 15, 15, 15, 15, 15, 15, 8, 15, 15, 15, 19, 15, 15, 15, 15, 15,
            15, 15, 15, 16, 20, 16, 16, 15, 9, 13, 9, 16, 15, 14, 14, 14, 15, 14, 12, 14, 14, 8, 11, 15, 8, 18, 14, 14,
            14, 14, 12, 14, 12, 14, 13, 19, 15, 14, 14, 10, 7, 10, 7, 14, 15, 20, 19, 13, 17, 17, 17, 17, 17, 17, 20,
            15, 14, 14, 14, 14, 10, 10, 10, 10, 17, 15, 16, 16, 16, 16, 16, 15, 15, 15, 15, 17, 13, 14, 14, 14, 14, 14,
            14, 14, 19, 14, 13, 13, 13, 13, 11, 11, 11, 11, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 14, 14, 14, 12,
            19, 12 },
            { 5, 5, 9, 12, 12, 16, 13, 6, 8, 8, 10, 14, 6, 9, 6, 9, 11, 9, 11, 12, 12, 12, 11, 12, 11, 11, 6, 6, 12, 13,
            13, 10, 17, 13, 12, 12, 12, 11, 11, 12, 11, 6, 10, 12, 11, 14, 12, 12, 12, 13, 12, 12, 12, 12, 12, 15, 13,
            13, 11, 7, 8, 8, 13, 13, 12, 11, 11, 11, 11, 10, 11, 11, 6, 8, 12, 6, 15, 10, 11, 11, 11, 8, 10, 10, 11, 11,
            15, 11, 11, 10, 10, 6, 10, 6, 11, 12, 17, 17, 11, 13, 13, 13, 13, 13, 12, 17, 12, 11, 11, 10, 11, 7, 7, 7,
            9, 13, 12, 12, 12, 12, 12, 12, 12, 11, 11, 11, 13, 12, 11, 11, 11, 11, 12, 12, 12, 15, 10, 11, 10, 10, 10,
            8, 6, 8, 9, 11, 11, 11, 11, 11, 11, 11, 10, 11, 11, 10, 11, 11, 11, 11, 17 },
            { 3, 3, 7, 10, 10, 13, 11, 5, 6, 6, 8, 10, 4, 7, 4, 7, 9, 7, 9, 9, 9, 9, 9, 9, 9, 9, 4, 4, 10, 10, 9, 8, 13,
            11, 10, 10, 10, 9, 9, 11, 10, 5, 9, 10, 9, 12, 10, 10, 10, 10, 10, 9, 9, 10, 10, 13, 10, 10, 10 } };

    /**
     * Height of the strip tiles, used as the clip height for the animated strips.
     */
    private static int textureHeight;

    // Down-arrow image drawn by the bottom scroll indicator.
    static Image arrowDownImage;

    /**
     * Must run before any system-font kind is measured or drawn, because font stays null until
     * here. Any exception is swallowed, so a failed load skips every later assignment in the
     * block, including the KIND_ remapping.
     */
    public static final void initialize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        try {
            rightArrow = ImageLoader.loadImage(20);
            leftArrow = ImageLoader.loadImage(45);
            rightTile = ImageLoader.loadImage(21);
            // Built from rightTile, so that load must succeed first.
            leftTile = Image.createImage(rightTile, 0, 0, rightTile.getWidth(), rightTile.getHeight(), 1);
            textureHeight = leftTile.getHeight();
            glyphImages[9] = Image.createImage("/font_helvetica_text.png");
            glyphImages[12] = Image.createImage("/font_puzzle_text.png");
            // The instance is discarded; only the constructor's side effects matter.
            new SpriteSheet();
            font = Font.getFont(64, 1, 0);
            // Default kinds now share the system font row height.
            lineHeights[0] = (byte) (font.getHeight() + spacing);
            KIND_A = 13;
            KIND_C = 14;
            KIND_B = 15;
            KIND_D = 15;
            KIND_F = 14;
            KIND_G = 16;
            KIND_H = 16;
            KIND_E = 13;
            glyphImages[10] = glyphImages[9];
            glyphImages[11] = glyphImages[9];
        } catch (Exception e) {
        }
    }

    /**
     * Maps a character code to a cell index in a sheet: space is 0, codes 33 to 95 shift down by
     * 32 and codes 97 to 125 by 33, so 'A' (65) gives 33 and 'a' (97) gives 64. Selected Latin-1
     * ranges and single codes map to the cells after those; for example 233 gives 138. Codes above
     * 255 and below 32 give -1, which draws nothing and advances 0; any other code, and for kind
     * 12 every code from 91 to 255, gives 31 as the fallback cell.
     */
    public static final int glyphIndex(int glyphCode, int fontKind) {
        if (glyphCode > 255) {
            return -1;
        }
        if ((fontKind == 12) && (glyphCode > 90)) {
            return 31;
        }
        if (glyphCode == 32) {
            return 0;
        }
        if ((glyphCode >= 33) && (glyphCode <= 95)) {
            glyphCode -= 32;
            return glyphCode;
        }
        if ((glyphCode >= 97) && (glyphCode <= 125)) {
            glyphCode -= 33;
            return glyphCode;
        }
        if ((glyphCode >= 160) && (glyphCode <= 163)) {
            glyphCode -= 68;
            return glyphCode;
        }
        if (glyphCode == 169) {
            glyphCode -= 73;
            return glyphCode;
        }
        if (glyphCode == 174) {
            glyphCode -= 77;
            return glyphCode;
        }
        if ((glyphCode >= 191) && (glyphCode <= 214)) {
            glyphCode -= 93;
            return glyphCode;
        }
        if ((glyphCode >= 217) && (glyphCode <= 246)) {
            glyphCode -= 95;
            return glyphCode;
        }
        if ((glyphCode >= 249) && (glyphCode <= 255)) {
            glyphCode -= 97;
            return glyphCode;
        }
        if (glyphCode == 149) {
            glyphCode -= 56;
            return glyphCode;
        }
        if (glyphCode == 153) {
            glyphCode -= 60;
            return glyphCode;
        }
        if (glyphCode == 170) {
            glyphCode -= 9;
            return glyphCode;
        }
        if (glyphCode < 32) {
            return -1;
        }
        return 31;
    }

    /**
     * Kinds 13 to 16 read the font directly, so they need initialize to have run.
     */
    public static final byte lineHeight(int fontKind) {
        switch (fontKind) {
            case 9:
            case 10:
            case 11:
                return (byte) lineHeights[1];
            case 12:
                return (byte) lineHeights[2];
            case 13:
            case 14:
            case 15:
            case 16:
                return (byte) (font.getHeight() + spacing);
        }
        return (byte) lineHeights[0];
    }

    /**
     * Returns the cell pitch that drawLine uses as glyphOffset: 17 for kinds 9 to 11, 14 for kind
     * 12 and 20 otherwise.
     */
    public static final byte baseline(int fontKind) {
        switch (fontKind) {
            case 9:
            case 10:
            case 11:
                return (byte) baselineOffsets[1];
            case 12:
                return (byte) baselineOffsets[2];
        }
        return (byte) baselineOffsets[0];
    }

    public static final byte spacing(int fontKind) {
        switch (fontKind) {
            case 9:
            case 10:
            case 11:
                return (byte) glyphSpacing[1];
            case 12:
                return (byte) glyphSpacing[2];
        }
        return (byte) glyphSpacing[0];
    }

    /**
     * Rows 0 and 1 give 2 px less than the table width, so glyphs from those sheets sit 2 px
     * closer; kind 12 uses the width as stored. Example: kind 12 'A' (cell 33) advances 11 px, and
     * kind 9 'A' advances 13 - 2 = 11 px.
     */
    public static final byte glyphAdvance(int fontKind, int glyphIndex) {
        if (glyphIndex < 0) {
            return 0;
        }
        switch (fontKind) {
            case 9:
            case 10:
            case 11:
                return (byte) (glyphWidths[1][glyphIndex] - 2);
            case 12:
                return (byte) glyphWidths[2][glyphIndex];
        }
        return (byte) (glyphWidths[0][glyphIndex] - 2);
    }

    /**
     * For sheet kinds, sums the glyph advances; chars 65535 and 160 are skipped and count as 0 px.
     * Example: "AB" in kind 12 is 11 + 10 = 21 px.
     */
    public static final int textWidth(String text, int fontKind) {
        if ((fontKind == 13) || (fontKind == 14) || (fontKind == 15) || (fontKind == 16)) {
            return font.stringWidth(text);
        }
        int widthAccum = 0;
        int length = text.length();
        for (int idx = 0; idx < length; idx++) {
            char ch = text.charAt(idx);
            if ((ch == 65535) || (ch == 160)) {
                continue;
            }
            widthAccum += glyphAdvance(fontKind, glyphIndex(ch, fontKind));
        }
        return widthAccum;
    }

    public static final int drawWrapped(Graphics graphics, String text, int fontKind, int x, int y, int width, boolean fromRight, boolean drawOutline,
            int offsetX, int offsetY, int phase) {
        // Only a starting value; wrapText below replaces it with the widest wrapped line.
        lineWidth = width;
        currentText = text;
        int adjustedY = topOffset(y, fontKind);
        // Kept in the shared field so the scroll methods work on this text.
        lines = wrapText(currentText, width, fontKind);
        // Space from the top of the text down to 17 px above the canvas bottom.
        int placeholder = GameCanvas.height - 17 - adjustedY;
        int visibleLines = 0;
        if (lines.length > maxVisibleLines) {
            visibleLines = maxVisibleLines;
            // Centres the window in the leftover space: with canvas height 320, a y of 40 left
            // unchanged by topOffset and line height 22, 263 % 22 = 21, so the text moves down 10
            // px. The placeholder then becomes the window height, where the down indicator goes.
            adjustedY += placeholder % lineHeight(fontKind) / 2;
            placeholder = maxVisibleLines * lineHeight(fontKind);
        } else {
            visibleLines = lines.length;
        }
        if (lines.length > maxVisibleLines) {
            graphics.setColor(16777215);
            // Up indicator, drawn when lines are scrolled off the top: a black triangle with a
            // white one 1 px inside it, placed above the first visible line.
            if (scrollOffset > 0) {
                graphics.setColor(0);
                graphics.fillTriangle(screenWidth / 2 - 4 - 1, adjustedY - 2, screenWidth / 2 + 4 + 1, adjustedY - 2, screenWidth / 2, adjustedY - 2 - 4 - 2);
                graphics.setColor(16777215);
                graphics.fillTriangle(screenWidth / 2 - 4, adjustedY - 2 - 1, screenWidth / 2 + 4, adjustedY - 2 - 1, screenWidth / 2, adjustedY - 2 - 4 - 1);
            }
            // Down indicator, drawn while lines remain below the window; the image is anchored at
            // its top-left corner 4 px left of centre.
            if (scrollOffset + maxVisibleLines < lines.length) {
                System.out.println("sipka dolu");
                graphics.setColor(0);
                graphics.fillTriangle(screenWidth / 2 - 4 - 1, adjustedY + placeholder + 2, screenWidth / 2 + 4 + 1, adjustedY + placeholder + 2, screenWidth / 2, adjustedY + placeholder + 2 + 4 + 2);
                graphics.setColor(16777215);
                arrowDownImage = ImageLoader.loadImage(48);
                graphics.drawImage(arrowDownImage, screenWidth / 2 - 4, adjustedY + placeholder + 2 + 1, 0);
            }
        }
        // A y of -1 passes through topOffset as a sentinel and triggers vertical centring here:
        // with line height 22 and 3 lines on a 320 px canvas, 160 - 11 * 3 = 127.
        if (adjustedY == -1) {
            adjustedY = GameCanvas.height / 2 - lineHeight(fontKind) / 2 * visibleLines;
        }
        // Draws the window starting at scrollOffset; the loop stops early once the next line would
        // start below screenHeight minus one row.
        for (int lineIndex = 0 + scrollOffset; lineIndex < visibleLines + scrollOffset; lineIndex++) {
            drawLine(graphics, lines[lineIndex], fontKind, x, adjustedY, fromRight, drawOutline, null, offsetX, offsetY, phase);
            adjustedY += lineHeight(fontKind);
            if (adjustedY > screenHeight - lineHeight(fontKind)) {
                break;
            }
        }
        // Reports the full window height even if the loop stopped early; for example, 7 lines of
        // 22 px give 154.
        return visibleLines * lineHeight(fontKind);
    }

    /**
     * Same layout as drawWrapped, except every line step and the window size add extraSpacing, and
     * the down indicator is a pair of triangles rather than an image.
     */
    public static final int drawWrappedSpaced(Graphics graphics, String text, int fontKind, int x, int y, int width, boolean fromRight, boolean drawOutline,
            int offsetX, int offsetY, int phase, int extraSpacing) {
        lineWidth = width;
        currentText = text;
        int adjustedY = topOffset(y, fontKind);
        lines = wrapText(currentText, width, fontKind);
        int placeholder = GameCanvas.height - 17 - adjustedY;
        int visibleLines = 0;
        if (lines.length > maxVisibleLines) {
            visibleLines = maxVisibleLines;
            adjustedY += placeholder % (lineHeight(fontKind) + extraSpacing) / 2;
            placeholder = maxVisibleLines * (lineHeight(fontKind) + extraSpacing);
        } else {
            visibleLines = lines.length;
        }
        if (lines.length > maxVisibleLines) {
            graphics.setColor(16777215);
            if (scrollOffset > 0) {
                graphics.setColor(0);
                graphics.fillTriangle(screenWidth / 2 - 4 - 1, adjustedY - 2, screenWidth / 2 + 4 + 1, adjustedY - 2, screenWidth / 2, adjustedY - 2 - 4 - 2);
                graphics.setColor(16777215);
                graphics.fillTriangle(screenWidth / 2 - 4, adjustedY - 2 - 1, screenWidth / 2 + 4, adjustedY - 2 - 1, screenWidth / 2, adjustedY - 2 - 4 - 1);
            }
            if (scrollOffset + maxVisibleLines < lines.length) {
                graphics.setColor(0);
                graphics.fillTriangle(screenWidth / 2 - 4 - 1, adjustedY + placeholder + 2, screenWidth / 2 + 4 + 1, adjustedY + placeholder + 2, screenWidth / 2, adjustedY + placeholder + 2 + 4 + 2);
                graphics.setColor(16777215);
                graphics.fillTriangle(screenWidth / 2 - 4, adjustedY + placeholder + 2 + 1, screenWidth / 2 + 4, adjustedY + placeholder + 2 + 1, screenWidth / 2, adjustedY + placeholder + 2 + 4 + 1);
            }
        }
        if (adjustedY == -1) {
            adjustedY = GameCanvas.height / 2 - lineHeight(fontKind) / 2 * visibleLines;
        }
        for (int lineIndex = 0 + scrollOffset; lineIndex < visibleLines + scrollOffset; lineIndex++) {
            drawLine(graphics, lines[lineIndex], fontKind, x, adjustedY, fromRight, drawOutline, null, offsetX, offsetY, phase);
            adjustedY += lineHeight(fontKind) + extraSpacing;
            if (adjustedY > screenHeight - (lineHeight(fontKind) + extraSpacing)) {
                break;
            }
        }
        // For example, 7 visible lines of height 22 with extraSpacing 4 give 7 * 26 = 182.
        return visibleLines * (lineHeight(fontKind) + extraSpacing);
    }

    /**
     * Lifts y by 2 px for any kind equal to one of the KIND_ values, which after initialize means
     * kinds 13 to 16; -1 passes through unchanged so callers can still detect the centring
     * request.
     */
    public static final int topOffset(int y, int fontKind) {
        if (y == -1) {
            return -1;
        }
        if ((fontKind == KIND_A) || (fontKind == KIND_B) || (fontKind == KIND_C) || (fontKind == KIND_D) || (fontKind == KIND_E) || (fontKind == KIND_F)
                || (fontKind == KIND_G) || (fontKind == KIND_H)) {
            return y - 2;
        }
        return y;
    }

    /**
     * Draws one line starting at x, or centred when x is -1, at y, or at mid-screen when y is -1.
     * When inlineImageIds is given, each non-space character takes its kind from the next entry,
     * which changes its colour for system-font kinds and its sheet for bitmap kinds, so the array
     * needs one entry per such character.
     */
    public static final void drawLine(Graphics graphics, String text, int fontKind, int x, int y, boolean fromRight, boolean drawOutline, int[] inlineImageIds,
            int offsetX, int offsetY, int phase) {
        int inlineImageCounter = 0;
        // Save the requested font kind so we can restore it after processing each character.
        int savedKind = fontKind;
        y = topOffset(y, fontKind);
        int adjustedY = y != -1 ? y : screenHeight >> 1;
        int startX = x;
        if (x == -1) {
            int textWidth = textWidth(text, fontKind);
            // Centring example: text 101 px wide on a 240 px screen starts at 120 - 50 - 1 = 69;
            // odd widths lose the extra pixel on the left.
            startX = (screenWidth >> 1) - (textWidth >> 1) - (textWidth % 2 == 1 ? 1 : 0);
        }
        // Outline mode draws the arrows 6 px outside the text. On each side it then draws two
        // strip tiles 50 px apart whose positions cycle with phase modulo 100, clipped to the area
        // beyond the arrows so the strips shift as phase changes.
        if (drawOutline) {
            int textWidth = textWidth(text, fontKind);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(leftArrow, startX - 6, adjustedY + 4, 24);
            graphics.drawImage(rightArrow, startX + textWidth + 6, adjustedY + 4, 20);
            graphics.setClip(0, adjustedY + 4, startX - 6, textureHeight);
            graphics.drawImage(leftTile, screenWidth / 2 - phase % 100 - 6, adjustedY + 7, 24);
            graphics.drawImage(leftTile, screenWidth / 2 - (phase + 50) % 100 - 6, adjustedY + 7, 24);
            graphics.setClip(startX + textWidth + 6, adjustedY + 4, startX - 1, textureHeight);
            graphics.drawImage(rightTile, screenWidth / 2 + phase % 100 + 6, adjustedY + 7, 20);
            graphics.drawImage(rightTile, screenWidth / 2 + (phase + 50) % 100 + 6, adjustedY + 7, 20);
        }
        int length = text.length();
        // The outline steps changed the clip, so it is widened again before glyphs are drawn.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if ((fontKind == 13) || (fontKind == 14) || (fontKind == 15) || (fontKind == 16)) {
            graphics.setFont(font);
            for (int charIndex = 0; charIndex < length; charIndex++) {
                char ch = text.charAt(charIndex);
                if ((inlineImageIds != null) && (ch != ' ')) {
                    // Here the override is not reset, so spaces keep the kind of the previous
                    // character.
                    fontKind = inlineImageIds[(inlineImageCounter++)];
                }
                if (fontKind == 13) {
                    graphics.setColor(82, 188, 236);
                } else if (fontKind == 14) {
                    graphics.setColor(253, 142, 82);
                } else if (fontKind == 15) {
                    graphics.setColor(255, 255, 254);
                } else if (fontKind == 16) {
                    graphics.setColor(90, 90, 90);
                }
                // Anchor 20 is top-left; half the padding above the glyph centres it in the padded
                // row.
                graphics.drawChar((char) ch, startX, adjustedY + spacing / 2, 20);
                startX += font.charWidth((char) ch);
            }
        } else {
            byte glyphOffset = baseline(fontKind);
            byte rowHeight = lineHeight(fontKind);
            if (!fromRight) {
                for (int charIndex = 0; charIndex < length; charIndex++) {
                    char ch = text.charAt(charIndex);
                    int glyphIndex = glyphIndex(ch, fontKind);
                    byte glyphAdvance = glyphAdvance(fontKind, glyphIndex);
                    // Glyph -1 and indices past the default row's length are skipped and do not
                    // advance x.
                    if ((glyphIndex > -1) && (glyphIndex < glyphWidths[0].length)) {
                        if ((inlineImageIds != null) && (glyphIndex != 0)) {
                            fontKind = inlineImageIds[(inlineImageCounter++)];
                        }
                        // Glyphs wholly left or right of the canvas are not drawn but still
                        // advance x.
                        if ((startX + offsetX < GameCanvas.width) && (startX + offsetX + glyphAdvance > 0)) {
                            // Shifts the sheet so the wanted cell lands at the pen: cell n sits at
                            // column (n - 1) % columns and row (n - 1) / columns. For kind 9 'A'
                            // (cell 33) that is column 5 and row 1, so the sheet is drawn 85 px
                            // left and 22 px up, and the clip shows a single advance-wide cell.
                            int spriteX = startX - (glyphIndex - 1) % spacing(fontKind) * glyphOffset + offsetX;
                            int spriteY = adjustedY + offsetY - (glyphIndex - 1) / spacing(fontKind) * rowHeight;
                            graphics.setClip(startX + offsetX, adjustedY + offsetY, glyphAdvance, rowHeight);
                            graphics.drawImage(glyphImages[fontKind], spriteX, spriteY, 20);
                        }
                        startX += glyphAdvance;
                        // Restores the requested kind so an inline override applies to one glyph
                        // only.
                        fontKind = savedKind;
                    }
                }
            } else {
                // Right-aligned mode: x is the right edge, the pen moves left before each glyph,
                // and the sheet is addressed as one row at offset index times pitch.
                for (int charIndex = length - 1; charIndex > -1; charIndex--) {
                    char ch = text.charAt(charIndex);
                    int glyphIndex = glyphIndex(ch, fontKind);
                    byte glyphAdvance = glyphAdvance(fontKind, glyphIndex);
                    if ((glyphIndex > -1) && (glyphIndex < glyphWidths[0].length)) {
                        startX -= glyphAdvance;
                        if ((startX + offsetX < GameCanvas.width) && (startX + offsetX + glyphAdvance > 0)) {
                            graphics.setClip(startX, adjustedY, glyphAdvance, rowHeight);
                            graphics.drawImage(glyphImages[fontKind], startX - glyphIndex * glyphOffset, adjustedY, 20);
                        }
                    }
                }
            }
            // Resets the clip so later drawing is not confined to the last glyph cell.
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Splits text into lines of about width, breaking at the last space of each measured prefix,
     * at a newline inside it, or mid-word if the prefix has no usable space. Each pass adds
     * character widths until the sum reaches width - 7 (93 px for width 100), trims the cut piece
     * into the result and repeats on the remainder. Null text returns an empty array and sets
     * lineWidth to 0.
     */
    public static final String[] wrapText(String text, int width, int fontKind) {
        Vector collector = new Vector();
        if (text != null) {
            int endIndex;
            int textLength;
            do {
                if (text == "") {
                    break;
                }
                int wrappedStartIndex = 0;
                int measuredWidth = 0;
                textLength = text.length();
                if ((fontKind == 13) || (fontKind == 14) || (fontKind == 15) || (fontKind == 16)) {
                    while ((measuredWidth < width - 7) && (wrappedStartIndex < textLength)) {
                        measuredWidth += font.charWidth(text.charAt(wrappedStartIndex++));
                    }
                } else {
                    while ((measuredWidth < width - 7) && (wrappedStartIndex < textLength)) {
                        char ch = text.charAt(wrappedStartIndex);
                        int glyphIndex;
                        if (((glyphIndex = glyphIndex(ch, fontKind)) > -1) && (glyphIndex < glyphWidths[0].length)) {
                            measuredWidth += glyphAdvance(fontKind, glyphIndex);
                        }
                        wrappedStartIndex++;
                    }
                }
                // An overshoot past width drops the last measured character.
                if (measuredWidth > width) {
                    wrappedStartIndex--;
                }
                String segment;
                endIndex = -1;
                if (textLength > wrappedStartIndex) {
                    segment = text.substring(0, wrappedStartIndex);
                    endIndex = segment.lastIndexOf(32);
                } else {
                    segment = text;
                }
                // No space, or only a leading one, forces a hard break at the measured length.
                if ((endIndex == -1) || (endIndex == 0)) {
                    endIndex = wrappedStartIndex;
                }
                int newlineIndex;
                // A newline inside the prefix ends the line right after it, and newlines left in
                // the piece become spaces.
                if (((newlineIndex = segment.indexOf('\n')) > -1) && (newlineIndex <= wrappedStartIndex)) {
                    endIndex = newlineIndex + 1;
                    segment = segment.replace('\n', ' ');
                }
                if (endIndex > 0) {
                    segment = segment.substring(0, endIndex);
                } else {
                    endIndex = segment.length();
                }
                collector.addElement(segment.trim());
            } while ((text = text.substring(endIndex, textLength)).length() != 0);
        }
        String[] resultLines = new String[collector.size()];
        // The second pass records the widest line in lineWidth; for sheet kinds it counts codes
        // above 90 as 7 px and indexes the rest as code - 32.
        lineWidth = 0;
        for (int lineIndex = 0; lineIndex < collector.size(); lineIndex++) {
            resultLines[lineIndex] = (String) collector.elementAt(lineIndex);
            resultLines[lineIndex].trim();
            int measuredWidth = 0;
            int textLength = resultLines[lineIndex].length();
            if ((fontKind == 13) || (fontKind == 14) || (fontKind == 15) || (fontKind == 16)) {
                for (int charIdx = 0; charIdx < textLength; charIdx++) {
                    char ch = resultLines[lineIndex].charAt(charIdx);
                    measuredWidth += font.charWidth(ch);
                }
            } else {
                for (int charIdx = 0; charIdx < textLength; charIdx++) {
                    int asciiCode = resultLines[lineIndex].charAt(charIdx);
                    if (asciiCode > 90) {
                        measuredWidth += 7;
                    } else if (((asciiCode -= 32) > -1) && (asciiCode < glyphWidths[0].length)) {
                        measuredWidth += glyphAdvance(fontKind, asciiCode);
                    }
                }
            }
            if (measuredWidth > lineWidth) {
                lineWidth = measuredWidth;
            }
        }
        return resultLines;
    }

    public static final void scrollUp() {
        scrollOffset -= 1;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    public static final void scrollDown() {
        // Only scrolls when the lines exceed the window; with 10 lines and 7 visible the offset
        // stops at 3.
        if (lines.length > maxVisibleLines) {
            scrollOffset += 1;
            if (scrollOffset > lines.length - maxVisibleLines) {
                scrollOffset = (lines.length - maxVisibleLines);
            }
        }
    }

    /**
     * Call when new text is shown: an offset left over from longer text could index past the end
     * of the new lines array in drawWrapped.
     */
    public static final void resetScroll() {
        scrollOffset = 0;
        maxVisibleLines = 7;
    }

    public static final String replaceWithChar(String text, String placeholder, char value) {
        return replaceAll(text, placeholder, String.valueOf(value));
    }

    public static final String replaceWithInt(String text, String placeholder, int value) {
        return replaceAll(text, placeholder, String.valueOf(value));
    }

    /**
     * Replaces every occurrence: each pass searches output from its start, edits the buffer at
     * that index and refreshes output, and the loop ends once none remains. Example: "%d of %d"
     * with "%d" and "3" gives "3 of 3".
     */
    public static final String replaceAll(String input, String placeholder, String replacement) {
        String output = input;
        StringBuffer buffer = new StringBuffer();
        buffer.append(input);
        int matchIndex = 0;
        while (matchIndex != -1) {
            if ((matchIndex = output.indexOf(placeholder)) != -1) {
                buffer = buffer.delete(matchIndex, matchIndex + placeholder.length());
                buffer = buffer.insert(matchIndex, replacement);
            }
            output = buffer.toString();
        }
        return output;
    }
}
