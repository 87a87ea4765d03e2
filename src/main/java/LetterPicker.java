/*
 * Draws an alphabet keyboard of three letter rows and moves a cursor over it; when game.state is 8
 * it adds a fourth row of a text label between two arrows. moveRow and moveColumn change row and
 * col. normalize then wraps or clamps them, and skipUsed steps past letters that are used or
 * excluded by the letter type, marking the picker dirty. A dirty paint rebuilds the per-cell
 * colour grid from game.boardView.usedLetters and draws the selection box and arrows. A clean
 * paint only redraws the rows from the cached grid. currentLetter and setCursorTo convert between
 * the cursor and an ASCII letter code, and selectLetter marks that letter as used.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LetterPicker {

    //Displays a alphabet for the user to select a letter
    static final String[] letterRows = { "A B C D E F G H", "I J K L M N O P Q R", "S T U V W X Y Z" };
    /**
     * Inclusive lower bound of col for each row. Rows 0 and 2 and the bonus row 3 count from 1,
     * while row 1 counts from 0, so col maps to a letter differently per row (see currentLetter).
     */
    static final byte[] minIndex = {1, 0, 1, 1};
    /**
     * Exclusive upper bound of col for each row, matching each row's letter count: 8 letters give
     * cols 1 to 8, and 10 letters give cols 0 to 9.
     */
    static final byte[] maxIndex = {9, 10, 9, 9};
    /**
     * Y of the first letter row; row i is drawn at top plus i times the KIND_B line height.
     */
    public int top = 140;
    /**
     * rowMode is true after a vertical move and false after a horizontal one, and decides how
     * normalize and skipUsed treat running off a row end. hasBonus is refreshed from game.state on
     * every draw and decides whether row 3 exists.
     */
    boolean rowMode, hasBonus;
    GameScreen game;
    Image arrowImage, arrowHighlight;
    /**
     * Cursor position; col is 1-based on rows 0, 2 and 3 and 0-based on row 1.
     */
    int col, row;
    /**
     * Vertical shift that centres the arrow image inside a KIND_B text line; it is shared by all
     * instances and set by the constructor.
     */
    private static int centerOffset = 0;
    /**
     * True when cellColors must be rebuilt; normalize sets it and the next rebuilding draw clears
     * it.
     */
    boolean dirty = true;
    /**
     * One colour kind per letter cell, indexed [row][cell] with cell 0-based on every row; built
     * in the dirty phase and reused afterwards.
     */
    int[][] cellColors;
    /**
     * When true outside state 8, the selected cell does not get the KIND_F highlight.
     */
    boolean fixedCell = false;

    /**
     * Starts the cursor on 'A' (row 0, col 1) and loads both arrow images before computing
     * centerOffset, which needs the arrow height. Example: a line height of 20 and an arrow height
     * of 12 give an offset of 4.
     */
    public LetterPicker(GameScreen game) {
        this.col = 1;
        this.row = 0;
        this.game = game;
        arrowImage = ImageLoader.loadImage(15);
        arrowHighlight = ImageLoader.loadImage(16);
        centerOffset = (TextRenderer.lineHeight(TextRenderer.KIND_B) - arrowImage.getHeight()) / 2;
    }

    /**
     * Draws nothing unless needRepaint. A dirty picker takes the full path; a clean one takes the
     * cached path.
     */
    public final void paint(Graphics g, boolean needRepaint) {
        if (!needRepaint) {
            return;
        }
        if (!dirty) {
            drawKeys(g, 1);
        } else {
            drawKeys(g, 0);
        }
    }

    /**
     * Phase 0 rebuilds the grid and draws everything; phase 1 reuses cellColors and returns before
     * the selection box and arrows.
     */
    private void drawKeys(Graphics g, int phase) {
        String s = "";
        int[] styles = new int[0];
        hasBonus = game.state == 8;
        if (hasBonus) {
            // The bonus label gets one style per character: KIND_F while the cursor sits on the
            // middle group of row 3 (col 3 to 6), KIND_D otherwise.
            s = new StringBuffer().append(" ").append(Localizer.strings[81]).toString();
            styles = new int[s.length()];
            int c = 0;
            while (c < s.length()) {
                styles[c] = (row == 3 && (col == 3 || col == 4 || col == 5 || col == 6)) ? TextRenderer.KIND_F : TextRenderer.KIND_D;
                c++;
            }
        }
        // The cached path relies on cellColors from an earlier dirty draw, which the initial dirty
        // = true guarantees.
        if (phase == 1) { 
            int i;
            for (i = 0; i < letterRows.length; i++) {
                TextRenderer.drawLine(g, letterRows[i], TextRenderer.KIND_B, -1, top + i * TextRenderer.lineHeight(TextRenderer.KIND_B), false, i == row, cellColors[i], 0, 0, game.hintTicks);
            }
            if (hasBonus) {
                TextRenderer.drawLine(g, new StringBuffer().append("      ").append(s).append("      ").toString(), TextRenderer.KIND_G, -1, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) + 2, false, 3 == row, styles, 0, 0, game.hintTicks);
            }
            return;
        } else {
            // Cleared before drawing, so later paints take the cached path until normalize marks
            // the picker dirty again.
            dirty = false;

            // Build a cell colour grid that reflects which letters are used
            // and which cell is selected
            cellColors = new int[][]{{game.boardView.usedLetters[0] ? TextRenderer.KIND_H : TextRenderer.KIND_E, game.boardView.usedLetters[1] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[2] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[3] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[4] ? TextRenderer.KIND_H : TextRenderer.KIND_E, game.boardView.usedLetters[5] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[6] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[7] ? TextRenderer.KIND_G : TextRenderer.KIND_D}, {game.boardView.usedLetters[8] ? TextRenderer.KIND_H : TextRenderer.KIND_E, game.boardView.usedLetters[9] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[10] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[11] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[12] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[13] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[14] ? TextRenderer.KIND_H : TextRenderer.KIND_E, game.boardView.usedLetters[15] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[16] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[17] ? TextRenderer.KIND_G : TextRenderer.KIND_D}, {game.boardView.usedLetters[18] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[19] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[20] ? TextRenderer.KIND_H : TextRenderer.KIND_E, game.boardView.usedLetters[21] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[22] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[23] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[24] ? TextRenderer.KIND_G : TextRenderer.KIND_D, game.boardView.usedLetters[25] ? TextRenderer.KIND_G : TextRenderer.KIND_D}};
            // The grid above gives each letter index (0 = 'A' to 25 = 'Z') a used kind and an
            // unused kind. Indices 0, 4, 8, 14 and 20 (A, E, I, O, U) use KIND_H/KIND_E, and every
            // other index uses KIND_G/KIND_D.
            int i;
            // Outside state 8, cursorDir 2 repaints the five vowel cells with KIND_H, and
            // cursorDir 1 repaints every consonant cell with KIND_G. These are the kinds a used
            // letter of that class gets, so one whole class is shown as used.
            if (game.state != 8) {
                if (game.cursorDir == 2) {
                    cellColors[0][0] = cellColors[0][4] = TextRenderer.KIND_H;
                    cellColors[1][0] = cellColors[1][6] = TextRenderer.KIND_H;
                    cellColors[2][2] = TextRenderer.KIND_H;
                } else if (game.cursorDir == 1) {
                    cellColors[0][1] = cellColors[0][2] = TextRenderer.KIND_G;
                    cellColors[0][3] = TextRenderer.KIND_G;
                    cellColors[0][5] = TextRenderer.KIND_G;
                    cellColors[0][6] = cellColors[0][7] = TextRenderer.KIND_G;
                    cellColors[1][1] = cellColors[1][2] = TextRenderer.KIND_G;
                    cellColors[1][3] = TextRenderer.KIND_G;
                    cellColors[1][4] = cellColors[1][5] = TextRenderer.KIND_G;
                    cellColors[1][7] = TextRenderer.KIND_G;
                    cellColors[1][8] = cellColors[1][9] = TextRenderer.KIND_G;
                    cellColors[2][0] = TextRenderer.KIND_G;
                    cellColors[2][1] = TextRenderer.KIND_G;
                    cellColors[2][3] = cellColors[2][4] = cellColors[2][5] = TextRenderer.KIND_G;
                    cellColors[2][6] = cellColors[2][7] = TextRenderer.KIND_G;
                }
            }
            // The highlight converts col to a 0-based cell: rows 0 and 2 subtract 1, and row 1
            // uses col directly. Example: row 2, col 3 highlights cellColors[2][2], the 'U' cell.
            if (!(row == 3 || (fixedCell && game.state != 8))) {
                cellColors[row][row != 1 ? col - 1 : col] = TextRenderer.KIND_F;
            }
            i = 0;
            while (i < letterRows.length) {
                TextRenderer.drawLine(g, letterRows[i], TextRenderer.KIND_B, -1, top + i * TextRenderer.lineHeight(TextRenderer.KIND_B), false, i == row, cellColors[i], 0, 0, game.hintTicks);
                i++;
            }
        }
        // Green outline around the selected cell or bonus-row element.
        g.setColor(65280);
        int rowWidth;
        switch (row) {
            case 0:
            case 2:
                // Each letter and its following space take two characters. The box therefore
                // starts at the centred row's left edge plus the width of the first (col - 1) * 2
                // characters, minus 2, and is the letter's width plus 4 wide. Example: row 0, col
                // 3 measures "A B " and boxes 'C'.
                rowWidth = TextRenderer.textWidth(letterRows[row], TextRenderer.KIND_B);
                g.drawRect(((GameCanvas.width - rowWidth) >> 1) + TextRenderer.textWidth(letterRows[row].substring(0, (col - 1) * 2), TextRenderer.KIND_B) - 2, top + TextRenderer.lineHeight(TextRenderer.KIND_B) * row, TextRenderer.textWidth(new StringBuffer().append("").append((char) currentLetter()).toString(), TextRenderer.KIND_B) + 2 + 2, TextRenderer.lineHeight(TextRenderer.KIND_B) - 1 - 2);
                break;
            case 1:
                // Row 1 is 0-based, so the prefix is col * 2 characters; col 0 measures nothing
                // and boxes 'I'.
                rowWidth = TextRenderer.textWidth(letterRows[row], TextRenderer.KIND_B);
                g.drawRect(((GameCanvas.width - rowWidth) >> 1) + TextRenderer.textWidth(letterRows[row].substring(0, col * 2), TextRenderer.KIND_B) - 2, top + TextRenderer.lineHeight(TextRenderer.KIND_B) * row, TextRenderer.textWidth(new StringBuffer().append("").append((char) currentLetter()).toString(), TextRenderer.KIND_B) + 2 + 2, TextRenderer.lineHeight(TextRenderer.KIND_B) - 1 - 2);
                break;
            case 3:
                // On row 3, col picks one of three targets: 0 to 2 is the left arrow, 3 to 6 is
                // the label, and anything higher is the right arrow.
                switch (col) {
                    case 0:
                    case 1:
                    case 2:
                        g.drawRect((GameCanvas.width / 2) - (TextRenderer.textWidth(s, TextRenderer.KIND_B) / 2) - (arrowImage.getWidth() / 2) - 6, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) - 1 + centerOffset, (arrowImage.getWidth() / 2) + 1, arrowImage.getHeight() + 1);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        g.drawRect((GameCanvas.width - TextRenderer.textWidth(s, TextRenderer.KIND_B)) >> 1, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) - 1, TextRenderer.textWidth(s, TextRenderer.KIND_B) + 2, TextRenderer.lineHeight(TextRenderer.KIND_B) - 1);
                        break;
                    default:
                        g.drawRect((GameCanvas.width / 2) + (TextRenderer.textWidth(s, TextRenderer.KIND_B) / 2) + 4, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) - 1 + centerOffset, (arrowImage.getWidth() / 2) + 1, arrowImage.getHeight() + 1);
                        break;
                }
        }
        if (hasBonus) {
            TextRenderer.drawLine(g, new StringBuffer().append("      ").append(s).append("      ").toString(), TextRenderer.KIND_G, -1, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) + 2, false, 3 == row, styles, 0, 0, game.hintTicks);
            // One image holds both arrows side by side. The left arrow is anchored TOP|LEFT (20)
            // and clipped to the image's left half. The right one is anchored TOP|RIGHT (24) so
            // that its clip shows the image's right half. Both sit 5 pixels outside the label.
            g.setClip((GameCanvas.width / 2) - (TextRenderer.textWidth(s, TextRenderer.KIND_B) / 2) - (arrowImage.getWidth() / 2) - 5, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) + centerOffset, arrowImage.getWidth() / 2, arrowImage.getHeight() + 1);
            // The highlighted image replaces the plain one only while the cursor is on that
            // arrow's group of row 3.
            if (row != 3 || !(col == 0 || col == 1 || col == 2)) {
                g.drawImage(arrowImage, (GameCanvas.width / 2) - (TextRenderer.textWidth(s, TextRenderer.KIND_B) / 2) - (arrowImage.getWidth() / 2) - 5, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) + centerOffset, 20);
            } else {
                g.drawImage(arrowHighlight, (GameCanvas.width / 2) - (TextRenderer.textWidth(s, TextRenderer.KIND_B) / 2) - (arrowImage.getWidth() / 2) - 5, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) + centerOffset, 20);
            }
            g.setClip((GameCanvas.width / 2) + (TextRenderer.textWidth(s, TextRenderer.KIND_B) / 2) + 5, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) + centerOffset, arrowImage.getWidth() / 2, arrowImage.getHeight() + 1);
            if (row != 3 || !(col == 7 || col == 8 || col == 9)) {
                g.drawImage(arrowImage, (GameCanvas.width / 2) + (TextRenderer.textWidth(s, TextRenderer.KIND_B) / 2) + (arrowImage.getWidth() / 2) + 5, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) + centerOffset, 24);
            } else {
                g.drawImage(arrowHighlight, (GameCanvas.width / 2) + (TextRenderer.textWidth(s, TextRenderer.KIND_B) / 2) + (arrowImage.getWidth() / 2) + 5, top + 3 * TextRenderer.lineHeight(TextRenderer.KIND_B) + centerOffset, 24);
            }
        }
        // Restores a full-screen clip, since the arrow clipping above would otherwise limit later
        // drawing.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * A vertical move sets rowMode, so normalize clamps col to the new row's ends and skipUsed
     * searches along the row before changing rows.
     */
    public final void moveRow(boolean forward, byte letterType) {
        int i = forward ? 1 : -1;
        row += i;
        rowMode = true;
        normalize(forward, letterType);
    }

    /**
     * On row 3 the move jumps between the three groups, landing on col 2 (left arrow), 4 (label)
     * or 7 (right arrow); forward cycles left, label, right, then left again. On other rows col
     * steps by one and normalize wraps it.
     */
    public final void moveColumn(boolean forward, byte letterType) {
        int i = forward ? 1 : -1;
        if (row == 3) {
            switch (col) {
                case 0:
                case 1:
                case 2:
                    col = i == 1 ? 4 : 7;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    col = i == 1 ? 7 : 2;
                    break;
                default:
                    col = i == 1 ? 2 : 4;
                    break;
            }
        } else {
            col += i;
        }
        rowMode = false;
        normalize(forward, letterType);
    }

    /**
     * Fixes only one bound per call. A row wrap leaves col unchanged, which works because rows 0,
     * 2 and 3, the only rows a wrap joins, share cols 1 to 8. After a vertical move an
     * out-of-range column is clamped (row 1 col 9 moving down becomes row 2 col 8). After a
     * horizontal move it wraps to the opposite end ('H' moving right becomes 'A').
     */
    private void normalize(boolean forward, byte letterType) {
        int maxRow = hasBonus ? 3 : 2;
        if (row < 0) {
            row = maxRow;
        } else if (row > maxRow) {
            row = 0;
        } else if (col < minIndex[row]) {
            col = rowMode ? minIndex[row] : maxIndex[row] - 1;
        } else if (col >= maxIndex[row]) {
            col = rowMode ? maxIndex[row] - 1 : minIndex[row];
        }
        // The bonus row has no letters, so the used-letter search is skipped there.
        if (!hasBonus || row != 3) {
            skipUsed(forward, letterType);
        }
        dirty = true;
        // Both flags make the next paint rebuild the colours and redraw the whole screen.
        game.needFullRepaint = true;
    }

    /**
     * Advances the cursor until it rests on a letter that is unused and allowed by letterType: 2
     * excludes vowels and 1 excludes consonants. After a horizontal move it steps in the move
     * direction and wraps within the same row. After a vertical move it scans right and turns back
     * at the right end. When it passes the left end it restores the starting column and moves one
     * row in the move direction, wrapping between rows 0 and 2.
     */
    private void skipUsed(boolean forward, byte letterType) {
        int savedRow = 1;
        int savedCol = col;
        int i = forward ? 1 : -1;
        if (rowMode) {
            i = 1;
            savedRow = forward ? 1 : -1;
        }
        // Example after a vertical move onto 'C' with 'C' to 'H' used: cols 4 to 8 fail, col 9
        // turns the scan back, and the scan stops at 'B' if that is free.
        while (game.boardView.usedLetters[currentLetter() - 65] || isVowel(currentLetter()) && letterType == 2 || !isVowel(currentLetter()) && letterType == 1) {
            col += i;
            if (col >= maxIndex[row]) {
                if (rowMode) {
                    i = -i;
                    col += i;
                } else {
                    col = minIndex[row];
                }
            }
            if (col < minIndex[row]) {
                if (rowMode) {
                    col = savedCol;
                    row += savedRow;
                    i = 1;
                } else {
                    col = maxIndex[row] - 1;
                }
                if (row > 2) {
                    row = 0;
                } else if (row < 0) {
                    row = 2;
                }
            }
        }
    }

    /**
     * Row 3 returns one of three negative codes, one per group, instead of a letter. On other rows
     * it adds (length + 1) / 2 for each earlier row string, adds col, subtracts 1 on the 1-based
     * rows, and adds 65 ('A'). Example: row 2, col 1 gives 8 + 10 + 1 - 1 + 65 = 83, which is 'S'.
     */
    public final byte currentLetter() {
        byte b = (byte) 0;
        if (row == 3) {
            switch (col) {
                case 0:
                case 1:
                case 2:
                    return (byte) -2;
                case 3:
                case 4:
                case 5:
                case 6:
                    return (byte) -10;
                default:
                    return (byte) -3;
            }
        }
        int i = 0;
        while (i < row) {
            b = (byte) ((b + ((letterRows[i].length() + 1) / 2)) & 255);
            i++;
        }
        b = (byte) ((b + col) & 255);
        if (row != 1) {
            b = (byte) ((b - 1) & 255);
        }
        b = (byte) ((b + 65) & 255);
        return b;
    }

    /**
     * Returns false if the letter under the cursor is already used; otherwise marks it used and
     * returns true. It indexes usedLetters by currentLetter() - 65, so the cursor must be on a
     * letter row.
     */
    public final boolean selectLetter() {
        if (game.boardView.usedLetters[currentLetter() - 65]) {
            return false;
        }
        game.boardView.usedLetters[currentLetter() - 65] = true;
        return true;
    }

    /**
     * Matches the ASCII codes of A, E, I, O and U.
     */
    public static final boolean isVowel(byte letter) {
        switch (letter) {
            case (byte) 65:
            case (byte) 69:
            case (byte) 73:
            case (byte) 79:
            case (byte) 85:
                return true;
            default:
                return false;
        }
    }

    /**
     * Inverse of currentLetter for 'A' to 'Z'. Indices 0 to 7 go to row 0 with a 1-based col, 8 to
     * 17 to row 1 with a 0-based col, and 18 to 25 to row 2. Example: 'T' is index 19, giving row
     * 2, col 2. The picker is not marked dirty.
     */
    public final void setCursorTo(byte letter) {
        int index = letter - 65;
        if (index >= 18) {
            row = 2;
            col = (letter - 65) - 17;
        } else if (index >= 8) {
            row = 1;
            col = (letter - 65) - 8;
        } else {
            row = 0;
            col = (letter - 65) + 1;
        }
    }
}
