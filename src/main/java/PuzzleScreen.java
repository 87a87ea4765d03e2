/*
 * Holds and draws the puzzle board, a grid of 4 rows by 14 columns whose answer bytes and
 * revealed, locked and flagged states live in the current LevelTable, while the player's own
 * letters live in guesses. loadPuzzle takes a puzzle from a MenuSet chosen through
 * choosePuzzleSet. The game then drives the board through revealNextColumn, revealLetter,
 * blinkCursor, moveCursor, setLetter and revealHidden, which set dirty so the next paint redraws.
 * The three timed methods share lastTime, so a call to one restarts the interval of the others.
 * paintBoard reads the game mode and state from app.screen.game to decide what to draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleScreen {
    WoFApp app;
    Image boardImage;
    Image tileImage;
    /**
     * Static, so they hold the tile size of the last constructed instance; they set the grid
     * spacing and the centring of letters.
     */
    private static int tileWidth;
    private static int tileHeight;
    static int boardTop = 13;
    /**
     * One byte per cell as [row][column]; loadPuzzle fills it with 37 and clearGuesses with 0, and
     * paintBoard draws neither value.
     */
    byte[][] guesses = new byte[4][14];
    /**
     * Indexed by letter minus 65, so 'A' is 0 and 'Z' is 25; set by revealLetter and cleared by
     * loadPuzzle.
     */
    boolean[] usedLetters = new boolean[26];
    /**
     * The cursor cell, row 0 to 3 and column 0 to 13, moved by moveCursor and used by blinkCursor,
     * setLetter and the blink repaint.
     */
    int row;
    int col;
    /**
     * The next column revealNextColumn will uncover, from 0 up to 14.
     */
    int letterIndex;
    /**
     * Pixel origin of the cell paintBoard placed last.
     */
    int cellX;
    int cellY;
    LevelTable puzzle;
    MenuSet puzzleSet;
    /**
     * Set by each change to the board and cleared by paintBoard; a full paint is skipped while it
     * is false.
     */
    boolean dirty = true;
    /**
     * Set by blinkCursor so the next full paint redraws only the cursor cell.
     */
    boolean blink = false;
    int setIndex;
    int puzzleIndex;
    ArrowTrack cursorA;
    ArrowTrack cursorB;
    /**
     * The timer behind revealNextColumn, blinkCursor and revealHidden.
     */
    long lastTime = 0L;
    /**
     * Set once revealHidden uncovers a locked cell, and cleared when that run ends.
     */
    boolean wrongGuess = false;

    public PuzzleScreen(WoFApp app) {
        this.app = app;
        // Called only to fill ImageLoader's cache for slot 0; the Image is not kept.
        ImageLoader.loadImage(0);
        this.boardImage = ImageLoader.loadImage(1);
        this.tileImage = ImageLoader.loadImage(2);
        tileWidth = this.tileImage.getWidth();
        tileHeight = this.tileImage.getHeight();
        this.cursorA = new ArrowTrack(3, 0, 1);
        this.cursorB = new ArrowTrack(2, 1, 1);
    }

    public final void loadPuzzle(int index) {
        for (int colIdx = 0; colIdx < this.usedLetters.length; colIdx++) {
            this.usedLetters[colIdx] = false;
        }

        for (int colIdx = 0; colIdx < 4; colIdx++) {
            for (int colNo = 0; colNo < 14; colNo++) {
                // The flags cleared here belong to the puzzle held before this call, since the new
                // one is assigned below.
                if (this.puzzle != null) {
                    this.puzzle.revealed[colIdx][colNo] = false;
                    this.puzzle.locked[colIdx][colNo] = false;
                    this.puzzle.flagged[colIdx][colNo] = false;
                }
                this.guesses[colIdx][colNo] = 37;
            }
        }

        // A set is chosen only when none is held, as after reset; an index of -1 clears state
        // without choosing anything.
        if (this.puzzleSet == null && index != -1) {
            this.choosePuzzleSet();
        }

        if (index != -1) {
            // index is 1-based, so 1 picks items[0].
            this.puzzle = this.puzzleSet.items[index - 1];
            this.cursorA = new ArrowTrack(3, 0, 1);
            this.cursorB = new ArrowTrack(2, 1, 1);
        }

        this.col = 0;
        this.row = 0;
    }

    /**
     * Drops the current puzzle set, so the next loadPuzzle of a new game chooses the next set.
     */
    public final void reset() {
        this.puzzleSet = null;
    }

    public final void resetCursors() {
        this.cursorA = new ArrowTrack(3, 0, 2);
        this.cursorB = new ArrowTrack(3, 1, 2);
    }

    /**
     * With dirtyOnly and a clean board only the frame and cursors are repainted (mode 1);
     * otherwise a full redraw needs blinkOn and a dirty board. For example paint(g, true, true) on
     * a dirty board takes the else branch and draws mode 0.
     */
    public final void paint(Graphics graphics, boolean blinkOn, boolean dirtyOnly) {
        if (dirtyOnly && !this.dirty) {
            this.paintBoard(graphics, 1);
        } else {
            if (!blinkOn || !this.dirty) {
                return;
            }
            this.paintBoard(graphics, 0);
        }

    }

    private void paintBoard(Graphics graphics, int mode) {
        this.dirty = false;
        // The clip is limited to the board's height so nothing below the frame is touched.
        graphics.setClip(0, 0, GameCanvas.width, boardTop + this.boardImage.getHeight());
        if (mode != 1) {
            int base = 0;
            // With blink set only the cursor cell is redrawn, which is how blinkCursor's toggle
            // shows.
            if (!this.blink) {
                // Mode 8 draws 11 columns and no tile images or frame.
                for (int colNo = 0; colNo < (this.app.screen.game.gameMode != 8 ? 14 : 11); colNo++) {
                    for (int rowNo = 0; rowNo < 4; rowNo++) {
                        // Each column steps tileWidth plus 2 pixels and each row tileHeight plus
                        // 1; with tiles 10 wide, column 3 starts at 17 + 6 + 30 = 53.
                        this.cellX = 17 + colNo * 2 + colNo * tileWidth;
                        this.cellY = boardTop + 11 + rowNo * 1 + rowNo * tileHeight;
                        graphics.setColor(16777215);
                        // Layers go white fill for revealed, tile image for hidden, colour 255
                        // fill for locked, then the answer if flagged and the guess if any; a
                        // guess is never drawn on a locked cell.
                        if (this.puzzle.revealed[rowNo][colNo]) {
                            graphics.fillRect(this.cellX, this.cellY, tileWidth, tileHeight);
                        } else if (this.app.screen.game.gameMode != 8 && (colNo != 0 || rowNo != 0) && (colNo != 0 || rowNo != 3) && (colNo != 13 || rowNo != 0) && (colNo != 13 || rowNo != 3)) {
                            // Anchor 20 is Graphics.TOP | Graphics.LEFT, and the image sits one
                            // pixel up and left of the cell.
                            graphics.drawImage(this.tileImage, this.cellX - 1, this.cellY - 1, 20);
                        }

                        graphics.setColor(255);
                        if (this.puzzle.locked[rowNo][colNo]) {
                            graphics.fillRect(this.cellX, this.cellY, tileWidth, tileHeight);
                        }

                        graphics.setColor(0);
                        if (this.puzzle.flagged[rowNo][colNo]) {
                            // The glyph is centred by offsetting half the spare width and half the
                            // spare height of the tile in the font selected by '\f'.
                            byte charWidth = TextRenderer.glyphAdvance('\f', TextRenderer.glyphIndex(this.puzzle.cells[rowNo][colNo], '\f'));
                            TextRenderer.drawLine(graphics, String.valueOf((char) this.puzzle.cells[rowNo][colNo]), '\f', this.cellX, this.cellY, false, false, null, (tileWidth - charWidth) / 2, (tileHeight - TextRenderer.lineHeight('\f')) / 2, 0);
                        }

                        // Guesses are not drawn in game state 1.
                        if (this.app.screen.game.state != 1 && this.guesses[rowNo][colNo] != 37 && this.guesses[rowNo][colNo] != 0 && !this.puzzle.locked[rowNo][colNo]) {
                            byte charWidth = TextRenderer.glyphAdvance('\f', TextRenderer.glyphIndex(this.guesses[rowNo][colNo], '\f'));
                            TextRenderer.drawLine(graphics, String.valueOf((char) this.guesses[rowNo][colNo]), '\f', this.cellX, this.cellY, false, false, null, (tileWidth - charWidth) / 2, (tileHeight - TextRenderer.lineHeight('\f')) / 2, 0);
                        }
                    }
                }
            } else {
                this.blink = false;
                this.cellX = 17 + this.col * 2 + this.col * tileWidth;
                this.cellY = boardTop + 11 + this.row * 1 + this.row * tileHeight;
                graphics.setColor(16777215);
                if (this.puzzle.revealed[this.row][this.col]) {
                    graphics.fillRect(this.cellX, this.cellY, tileWidth, tileHeight);
                }

                graphics.setColor(255);
                if (this.puzzle.locked[this.row][this.col]) {
                    graphics.fillRect(this.cellX, this.cellY, this.tileImage.getWidth(), this.tileImage.getHeight());
                }

                if (this.puzzle.flagged[this.row][this.col]) {
                    byte charWidth = TextRenderer.glyphAdvance('\f', TextRenderer.glyphIndex(this.puzzle.cells[this.row][this.col], '\f'));
                    TextRenderer.drawLine(graphics, String.valueOf((char) this.puzzle.cells[this.row][this.col]), '\f', this.cellX, this.cellY, false, false, null, (tileWidth - charWidth) / 2, (tileHeight - TextRenderer.lineHeight('\f')) / 2, 0);
                }

                if (this.guesses[this.row][this.col] != 37 && this.guesses[this.row][this.col] != 0 && !this.puzzle.locked[this.row][this.col]) {
                    byte charWidth = TextRenderer.glyphAdvance('\f', TextRenderer.glyphIndex(this.guesses[this.row][this.col], '\f'));
                    TextRenderer.drawLine(graphics, String.valueOf((char) this.guesses[this.row][this.col]), '\f', this.cellX, this.cellY, false, false, null, (tileWidth - charWidth) / 2, (tileHeight - TextRenderer.lineHeight('\f')) / 2, 0);
                }
            }
        }

        if (this.app.screen.game.gameMode != 8) {
            // Drawn after the cells, so the frame image lies on top of them.
            graphics.drawImage(this.boardImage, 4, boardTop, 20);
        }

        // stages 2 and 1 fall through to the cursor drawing unless their condition stops them
        switch (this.app.screen.game.state) {
            case 2:
                if (this.app.screen.game.playerIndex != 0) {
                    break;
                }
            case 1:
                if (this.app.screen.game.letterCount == 4) {
                    break;
                }
            case 0:
            case 7:
            case 9:
            case 11:
                if (this.app.screen.game.gameMode != 8) {
                    boolean spriteA = this.cursorA.drawSprites(graphics);
                    boolean spriteB = this.cursorB.drawSprites(graphics);
                    if (spriteA || spriteB) {
                        // When either track's drawSprites returns true, both tracks are rebuilt.
                        this.resetCursors();
                    }
                }
                break;
            default:
                break;
        }

        // Widens the clip again once the board is drawn.
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.width);
    }

    /**
     * Locks each cell whose answer byte equals letter and returns how many matched; for example
     * 'E' in two cells returns 2 and sets usedLetters[4]. letter must be 65 to 90 or usedLetters
     * is indexed out of range, and the match is exact, so lowercase cells are not locked.
     */
    public final int revealLetter(byte letter) {
        int count = 0;

        for (int colNo = 0; colNo < 14; colNo++) {
            for (int rowNo = 0; rowNo < 4; rowNo++) {
                if (this.puzzle.cells[rowNo][colNo] == letter) {
                    ++count;
                    this.puzzle.locked[rowNo][colNo] = true;
                }
            }
        }

        this.app.screen.game.letterPicker.dirty = true;
        this.app.screen.game.letterPicker.fixedCell = true;
        this.usedLetters[letter - 65] = true;
        return count;
    }

    /**
     * Polled repeatedly: a call reveals at most one column, and only once more than 60 ms have
     * passed. It returns true while columns remain and false once column 13 is done, resetting
     * letterIndex so the next sweep starts at column 0.
     */
    public final boolean revealNextColumn() {
        long currentTimeMillis;
        if ((currentTimeMillis = System.currentTimeMillis()) - this.lastTime > 60L) {
            this.lastTime = currentTimeMillis;
            this.revealColumn(this.letterIndex++);
        }

        if (this.letterIndex == 14) {
            this.letterIndex = 0;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every 500 ms flips the locked flag of the cursor cell, which paintBoard fills with colour
     * 255, so the cursor blinks; blink limits that repaint to the one cell.
     */
    public final void blinkCursor() {
        long currentTimeMillis;
        if ((currentTimeMillis = System.currentTimeMillis()) - this.lastTime > 500L) {
            this.lastTime = currentTimeMillis;
            this.puzzle.locked[this.row][this.col] = !this.puzzle.locked[this.row][this.col];
            this.blink = true;
            this.dirty = true;
        }

    }

    public final boolean isSolved() {
        for (int rowNo = 0; rowNo < 4; rowNo++) {
            for (int colNo = 0; colNo < 14; colNo++) {
                // Only letter cells are compared, so punctuation and cells holding 37 never need a
                // guess; the test is exact byte equality.
                if (this.guesses[rowNo][colNo] != this.puzzle.cells[rowNo][colNo] && this.isAlphabetic(this.puzzle.cells[rowNo][colNo])) {
                    return false;
                }
            }
        }

        // Only a solved board unlocks the cursor cell, so a failed check leaves the blink alone.
        this.puzzle.locked[this.row][this.col] = false;
        return true;
    }

    /**
     * True when every letter cell is flagged; other cells are ignored.
     */
    public final boolean allLettersShown() {
        for (int rowNo = 0; rowNo < 4; rowNo++) {
            for (int colNo = 0; colNo < 14; colNo++) {
                if (!this.puzzle.flagged[rowNo][colNo] && this.isAlphabetic(this.puzzle.cells[rowNo][colNo])) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Walks the cursor one cell at a time in row order, skipping cells holding 37 and flagged
     * cells, and returns false when it meets either end of the board.
     */
    public final boolean moveCursor(boolean forward) {
        int step = -1;
        if (forward) {
            step = 1;
        }

        // In mode 8, going back from column 10 first wipes the guess there and keeps the cursor
        // where it is.
        if (step == -1 && this.app.screen.game.gameMode == 8 && this.col == 10 && this.guesses[this.row][this.col] != 0) {
            this.guesses[this.row][this.col] = 0;
            return true;
        } else {
            // Unlocking the old cell keeps it from staying in its blink-on state.
            this.puzzle.locked[this.row][this.col] = false;

            do {
                // At the last cell going forward, or the first going back, the call turns round,
                // so the cursor settles on the nearest usable cell on the other side, and false
                // tells the caller an end was reached.
                if (forward && this.col == 13 && this.row == 3) {
                    this.moveCursor(false);
                    return false;
                }

                if (!forward && this.col == 0 && this.row == 0) {
                    this.moveCursor(true);
                    return false;
                }

                // Column 14 wraps to column 0 of the next row and column -1 to column 13 of the
                // row above; from row 1, column 13, a forward step lands on row 2, column 0.
                this.col += step;
                if (this.col >= 14) {
                    this.col = 0;
                    ++this.row;
                } else if (this.col < 0) {
                    this.col = 13;
                    --this.row;
                }
            } while (this.puzzle.cells[this.row][this.col] == 37 || this.puzzle.flagged[this.row][this.col]);

            this.dirty = true;
            // In mode 8 a forward move onto a cell holding 32 fills it with the letter picker's
            // current letter.
            if (step == 1 && this.app.screen.game.gameMode == 8 && this.guesses[this.row][this.col] == 32) {
                this.guesses[this.row][this.col] = this.app.screen.game.letterPicker.currentLetter();
            }

            return true;
        }
    }

    public final void setLetter(byte letter) {
        // Writes at the cursor cell only; moving on is left to moveCursor.
        this.guesses[this.row][this.col] = letter;
        this.dirty = true;
    }

    /**
     * Without reveal, a call made more than 750 ms after the last one uncovers the first locked
     * cell, plays sound 4 and returns true, while calls inside that interval just return true.
     * Once no locked cell is left it returns false and bumps elapsedTicks once if any cell was
     * uncovered in that run. With reveal, guesses are wiped and every cell not holding 37 is
     * flagged in one call, which returns false.
     */
    public final boolean revealHidden(boolean reveal) {
        long currentTimeMillis;
        if ((currentTimeMillis = System.currentTimeMillis()) - this.lastTime <= 750L && !reveal) {
            return true;
        } else {
            this.lastTime = currentTimeMillis;
            if (reveal) {
                this.clearGuesses();
            }

            for (int colNo = 0; colNo < 14; colNo++) {
                for (int rowNo = 0; rowNo < 4; rowNo++) {
                    // The scan runs column by column, so cells are uncovered left to right.
                    if (this.puzzle.locked[rowNo][colNo] || reveal && this.puzzle.cells[rowNo][colNo] != 37) {
                        this.puzzle.locked[rowNo][colNo] = false;
                        this.puzzle.flagged[rowNo][colNo] = true;

                        if (!reveal) {
                            this.wrongGuess = true;
                            this.app.audio.play((byte) 4);
                            this.dirty = true;
                            return true;
                        }
                    }
                }
            }

            this.dirty = true;
            if (this.wrongGuess) {
                ++this.app.screen.game.elapsedTicks;
            }

            this.wrongGuess = false;
            return false;
        }
    }

    /**
     * Writes 0 rather than the 37 used by loadPuzzle; paintBoard treats both as empty.
     */
    public final void clearGuesses() {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 14; col++) {
                this.guesses[row][col] = 0;
            }
        }

    }

    /**
     * Reveals each cell of the column not holding 37 and also flags non-letters, so those
     * characters show at once and moveCursor skips them.
     */
    private void revealColumn(int colNo) {
        for (int rowNo = 0; rowNo < 4; rowNo++) {
            if (this.puzzle.cells[rowNo][colNo] != 37) {
                this.puzzle.revealed[rowNo][colNo] = true;
                if (!this.isAlphabetic(this.puzzle.cells[rowNo][colNo])) {
                    this.puzzle.flagged[rowNo][colNo] = true;
                }

                this.dirty = true;
            }
        }

    }

    /**
     * Modes 5 and 7 reuse app.savedPuzzleSet, mode 6 stores the set it takes from the bank there,
     * and every call ends with saveManager.save().
     */
    public final void choosePuzzleSet() {
        if (this.app.screen.game.gameMode != 5 && this.app.screen.game.gameMode != 7) {
            this.puzzleSet = this.fetchSet(WoFApp.puzzleBank, WoFApp.nextPuzzleSet);
            // Cycles through the sets of the puzzle bank, wrapping at its puzzleSetCounts entry,
            // e.g. a width of 3 gives 0, 1, 2, 0.
            WoFApp.nextPuzzleSet = (WoFApp.nextPuzzleSet + 1) % WoFApp.puzzleSetCounts[WoFApp.puzzleBank];
        } else {
            this.puzzleSet = this.app.savedPuzzleSet;
        }

        if (this.app.screen.game.gameMode == 6) {
            this.app.savedPuzzleSet = this.puzzleSet;
        }

        this.app.saveManager.save();
    }

    /**
     * Loads the given set and its 1-based index-th puzzle directly, leaving nextPuzzleSet as it
     * is.
     */
    public final void selectPuzzle(int setId, int puzzleId, int index) {
        this.puzzleSet = this.fetchSet(setId, puzzleId);
        this.puzzle = this.puzzleSet.items[index - 1];
    }

    private MenuSet fetchSet(int setId, int puzzleId) {
        this.setIndex = setId;
        this.puzzleIndex = puzzleId;
        // Only puzzleId is passed to loadDialog; setId is just recorded.
        return this.app.loadDialog(puzzleId);
    }

    private boolean isAlphabetic(byte ch) {
        // ASCII ranges: 97 to 122 is a to z and 65 to 90 is A to Z.
        if ((ch < 97 || ch > 122) && (ch < 65 || ch > 90)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts each cell not holding 37 that is not yet flagged, letters and other characters alike.
     */
    public final int countHidden() {
        int hiddenCount = 0;

        for (int rowNo = 0; rowNo < 4; rowNo++) {
            for (int colNo = 0; colNo < 14; colNo++) {
                if (!this.puzzle.flagged[rowNo][colNo] && this.puzzle.cells[rowNo][colNo] != 37) {
                    ++hiddenCount;
                }
            }
        }

        return hiddenCount;
    }

    /**
     * Counts flagged letter cells only; a board with three flagged letters and a flagged comma
     * returns 3.
     */
    public final int countShownLetters() {
        int letterCount = 0;

        for (int rowNo = 0; rowNo < 4; rowNo++) {
            for (int colNo = 0; colNo < 14; colNo++) {
                if (this.puzzle.flagged[rowNo][colNo] && this.isAlphabetic(this.puzzle.cells[rowNo][colNo])) {
                    ++letterCount;
                }
            }
        }

        return letterCount;
    }
}
