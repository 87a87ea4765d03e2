/*
 * Runs the app's menu system: a numeric state picks which menu, message or text page is shown,
 * setState builds that state's labels and item list from the app's localized tables, paint draws
 * it each frame, and handleKey turns key codes into state changes or calls into the game screen.
 * The constructor must run first, since it loads the shared images and the message box that paint
 * and setState use. setState must run before the first paint, because paint reads the items, texts
 * and flags that setState fills in. paint also advances three Stopwatch timers: the highlight
 * animation, a blink counter and a two-step transition that ends the avatar editor. returnState,
 * menuReturnState and mode carry where a sub-screen should go back to, so the order of setState
 * calls matters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    /**
     * Language index picked in state 29 when mode is 8; it is held until state 30 is confirmed,
     * and then passed to WoFApp.selectLanguage.
     */
    private int savedIndex = 0;
    /**
     * Length of the sound-toggle label before its on/off suffix, measured once from the first
     * label seen (0 means not yet measured). Every later toggle cuts the label back to this length
     * and appends strings 70 or 71, so the suffixes never pile up.
     */
    private int prefixLength = 0;

    /**
     * Static, so it is shared by every instance; the constructor sets it, and handleKey reaches it
     * as MenuScreen.app.
     */
    static WoFApp app;
    int width;
    int height;
    /**
     * Index into items of the highlighted entry; setState sets it to 0, except in states 25 and
     * 26, where it starts on the last entry.
     */
    int selected;
    /**
     * Current menu number; it indexes app.menuSubItems, app.menuTitles and app.menuItems in
     * setState and selects the branches in drawItems and handleKey.
     */
    byte state;
    /**
     * State that a sub-screen returns to on back: setState records it in states 0, 1, 2, 4, 7, 23
     * and 24, and states 8, 12, 17, 18 and 28 go back to it.
     */
    byte returnState;
    /**
     * Set to 8 when the language list is opened from the options menu; in state 29 it decides
     * whether a choice needs the confirmation in state 30.
     */
    byte mode;
    /**
     * Cached items.length, set at the end of setState; moveUp, moveDown and drawItems use it as
     * the list bound.
     */
    int itemCount;
    String[] items;
    String titleText;
    String helpText;
    String bodyText;
    /**
     * Paged message box; while inputActive is true, paint draws it instead of the items, and each
     * select key shows its next queued line.
     */
    TextBlock inputBox;
    /**
     * First item drawn by drawItems; moveDown resets it to 0 on wrap-around, and moveUp lowers it
     * while it is above 0.
     */
    int firstItem = 0;
    /**
     * True on text-only screens, where drawItems skips the animated highlight.
     */
    boolean hideSelection = false;
    boolean inputActive = false;
    /**
     * Passed to TextRenderer.drawWrapped for every item line; setState sets it to -1, the same
     * value the dial caption and body text pass in that position.
     */
    int cursorPos;
    /**
     * Running vertical pen position; paint resets it below the title image, and the body text, the
     * dial and each item push it down in drawing order.
     */
    int drawY;
    /**
     * Selection in state 17, kept before the screen switches to phase 3.
     */
    int lastChoice = 0;
    /**
     * When the message box is closed by its last select, transitionTo(pendingAction) runs if this
     * flag is set, and the flag is then cleared.
     */
    boolean hasPendingAction = false;
    byte pendingAction = 0;
    /**
     * Highlight animation frame, 0 to 99; paint advances it every 50 ms, drawItems uses it as the
     * y offset of the selected line, and each move resets it to 0.
     */
    int animFrame;
    /**
     * Always stays in 2..9 once paint has stepped it: for example 9 becomes 0 by the modulo, and
     * max lifts that back to 2.
     */
    int blinkFrame = 2;
    Stopwatch animTimer;
    /**
     * Avatar-editor exit timer: while it runs, keys are ignored in state 11; paint acts on its
     * expiry in two steps.
     */
    Stopwatch transitionTimer;
    Stopwatch blinkTimer;
    /**
     * Editable copy of player 0's avatar in state 11; changes reach the player only through
     * selection 4 in handleKey, and back discards it.
     */
    Cell dial;
    /**
     * False while the dial is drawn; paint sets it on the first transition expiry, and the next
     * expiry leaves the editor.
     */
    boolean dialReady = false;

    /**
     * Loaded once by initResources and shared statically; paint draws the background, the title,
     * and the two soft-key images.
     */
    public static Image backgroundImage;
    public static Image titleImage;
    public static Image moreImage;
    public static Image backImage;

    /**
     * Keeps app in the static field, loads the menu tables, writes the app version into menu
     * string 22, then creates the timers and loads the images and the message box.
     */
    public MenuScreen(WoFApp app, int width, int height)
    {
        MenuScreen.app = app;
        this.width = width;
        this.height = height;
        // Must come before the read of app.menuItems below, which this call fills.
        app.loadMenus(31);
        // The version is inserted into menu string 22 at index 9 when languageIndex is 2, otherwise
        // at index 8. The offsets depend on the localized text.
        StringBuffer buffer = new StringBuffer(app.menuItems[22][0]);
        if (WoFApp.languageIndex == 2)
        {
            buffer.insert(9, app.getAppProperty("MIDlet-Version"));
        }
        else
        {
            buffer.insert(8, app.getAppProperty("MIDlet-Version"));
        }

        // Written back into the shared table, so any later setState(22) shows the label with the
        // version in it.
        app.menuItems[22][0] = buffer.toString();
        animTimer = new Stopwatch();
        transitionTimer = new Stopwatch();
        blinkTimer = new Stopwatch();
        initResources();
    }

    private void initResources()
    {
        backgroundImage = ImageLoader.loadImage(35);
        titleImage = ImageLoader.loadImageVariant(38, WoFApp.getLanguage());
        moreImage = ImageLoader.loadImage(17);
        backImage = ImageLoader.loadImage(18);
        // Built with the app's screen, at a vertical position derived from the screen height.
        inputBox = new TextBlock(app.screen, height - 125, 109);
    }

    /**
     * Resets the per-screen view fields, copies the title, help, body and item list for the new
     * state from the app tables, then lets the state's case rebuild items or set flags. itemCount
     * is taken from the final items only after the switch, so lists that a case shortens or
     * lengthens are counted correctly; firstItem is not reset here.
     */
    public final void setState(byte state)
    {
        hideSelection = false;
        animFrame = 0;
        // Restarts the highlight animation from frame 0 for the new screen.
        animTimer.start(50L);
        this.state = state;
        selected = 0;
        cursorPos = -1;
        TextRenderer.resetScroll();
        // In paint, a non-null titleText shows the back image and a non-null helpText shows the
        // more image.
        titleText = app.menuSubItems[state][0][0];
        helpText = app.menuSubItems[state][1][0];
        bodyText = app.menuTitles[state];
        items = app.menuItems[state];
        switch (state)
        {
            case 0:
            // The first main-menu entry is shown only when cursorSlots[0] is set, and entry 6 only
            // when moreGamesMode is non-zero. Entry 7 is always last.
            if (app.cursorSlots[0] != -1)
            {
                if (WoFApp.moreGamesMode == 0)
                {
                    items = (new String[] {
                        app.menuItems[0][0], app.menuItems[0][1], app.menuItems[0][2], app.menuItems[0][3], app.menuItems[0][4], app.menuItems[0][5], app.menuItems[0][7]
                    });
                }
                else
                {
                    items = (new String[] {
                        app.menuItems[0][0], app.menuItems[0][1], app.menuItems[0][2], app.menuItems[0][3], app.menuItems[0][4], app.menuItems[0][5], app.menuItems[0][6], app.menuItems[0][7]
                    });
                }
            }
            else
            if (WoFApp.moreGamesMode == 0)
            {
                items = (new String[] {
                    app.menuItems[0][1], app.menuItems[0][2], app.menuItems[0][3], app.menuItems[0][4], app.menuItems[0][5], app.menuItems[0][7]
                });
            }
            else
            {
                items = (new String[] {
                    app.menuItems[0][1], app.menuItems[0][2], app.menuItems[0][3], app.menuItems[0][4], app.menuItems[0][5], app.menuItems[0][6], app.menuItems[0][7]
                });
            }
            // The main menu records itself, so sub-screens that go back to returnState land here
            // again.
            returnState = this.state;
            break;

            case 2:
            // Two entries: the shared continue label menuItems[0][0] and this state's own label;
            // handleKey picks between them by index, 0 or 1.
            items = (new String[] {
                app.menuItems[0][0], app.menuItems[2][0]
            });
            returnState = this.state;
            break;

            case 4:
            items = (new String[] {
                app.menuItems[0][0], app.menuItems[4][0]
            });
            returnState = this.state;
            break;

            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
            case 28:
            case 30: 
            // Text-only pages: there is no highlight, and drawItems uses size 9 for their lines.
            hideSelection = true;
            break;

            case 11:
            // Progress is saved first; then the dial is built from player 0's current hair, skin
            // and clothes, and dialReady is cleared so paint draws it.
            app.saveManager.save();
            dialReady = false;
            dial = new Cell(app.screen.game.players[0].avatar.hair, app.screen.game.players[0].avatar.skin, app.screen.game.players[0].avatar.clothes);
            break;

            case 3:
            case 5:
            default:
            break;

            case 7:
            case 24: 
            returnState = this.state;
            break;

            case 1:
            returnState = this.state;
            break;

            case 6:
            // Puts the current prize into string 82 in place of "%%" and opens the box; paint then
            // draws the box instead of items, and in this state handleKey lets select fall through
            // to start the round.
            inputBox.setText(TextRenderer.replaceWithInt(Localizer.strings[82], "%%", app.screen.game.prize));
            inputActive = true;
            break;

            case 12:
            break;

            case 17:
            case 18:
            break;

            case 8:
            // With languageMenu off, the language entry menuItems[8][3] is dropped, so index 3
            // holds entry 4; handleKey's case 3 sends that to state 9, the same as case 4.
            if (WoFApp.languageMenu)
            {
                items = (new String[] {
                    app.menuItems[8][0], app.menuItems[8][1], app.menuItems[8][2], app.menuItems[8][3], app.menuItems[8][4]
                });
            }
            else
            {
                items = (new String[] {
                    app.menuItems[8][0], app.menuItems[8][1], app.menuItems[8][2], app.menuItems[8][4]
                });
            }
            // Measured on the raw label before any suffix is added; for example, a 7-character
            // label later becomes substring(0, 7) plus string 70 or 71.
            if (prefixLength == 0)
            {
                prefixLength = items[2].length();
            }
            if (app.audio.soundOn)
            {
                items[2] = (new StringBuffer()).append(items[2].substring(0, prefixLength)).append(Localizer.strings[70]).toString();
            }
            else
            {
                items[2] = (new StringBuffer()).append(items[2].substring(0, prefixLength)).append(Localizer.strings[71]).toString();
            }
            // When opened from the pause menu (state 24), only the sound toggle is kept, so it
            // sits at index 0, as handleKey's branch for returnState 24 expects.
            if (returnState == 24)
            {
                items = (new String[] {
                    items[2]
                });
            }
            break;

            case 23:
            // Game modes 6 and 7 drop the replay entry menuItems[23][0]; handleKey compares these
            // labels by reference, so the shifted indices don't matter.
            if (app.screen.game.gameMode == 7 || app.screen.game.gameMode == 6)
            {
                items = (new String[] {
                    app.menuItems[23][1], app.menuItems[23][2], app.menuItems[23][3], app.menuItems[23][4]
                });
            }
            else
            {
                items = (new String[] {
                    app.menuItems[23][0], app.menuItems[23][1], app.menuItems[23][2], app.menuItems[23][3], app.menuItems[23][4]
                });
            }
            returnState = this.state;
            break;

            case 25:
            case 26:
            // Confirmation lists start with the last entry highlighted.
            selected = items.length - 1;
            break;

            case 29:
            // Help is hidden until languageChosen is set.
            if (!WoFApp.languageChosen)
            {
                helpText = null;
            }
            break;

            case 27:
            break;
        }
        // Computed after every case, so the rebuilt lists above are the ones counted.
        itemCount = items.length;
    }

    /**
     * Picks the text size for the state, draws the avatar dial first in state 11, then draws every
     * item from firstItem down and overlays the animated highlight on the selected one.
     */
    private void drawItems(Graphics graphics, int xOffset)
    {
        // Default size for ordinary menu lists.
        int size = TextRenderer.KIND_B;
        switch (state)
        {
        case 9:
        case 10:
        case 13:
        case 14:
        case 15:
        case 16:
        case 19:
        case 20:
        case 21:
        case 22:
        case 28:
        case 30: 
            size = 9;
            break;

        case 11:
            if (!dialReady)
            {
                // Centred horizontally at the current pen position; drawY then moves past its
                // height, so the items are drawn below the figure.
                dial.draw(graphics, (width - dial.getWidth()) / 2, drawY, true);
                drawY += dial.getHeight();
                if (transitionTimer.running)
                {
                    // While the exit timer runs, caption string 96 is drawn on the bottom text
                    // line, at height minus one size-9 line.
                    TextRenderer.drawWrapped(graphics, Localizer.strings[96], 9, -1, height - TextRenderer.lineHeight(9), width, false, false, 0, 0, 0);
                }
            }
            break;

        case 3:
        case 5:
        default:
            break;

        case 2:
        case 4:
        case 6:
        case 12:
        case 17:
        case 18:
        case 25:
        case 26:
        case 29:
        case 27:
            break;

        case 1:
            break;
        }
        // Each line is drawn plainly first; the selected one is drawn again on top in KIND_C,
        // shifted by animFrame, at the same drawY.
        for (int index = firstItem; index < itemCount; index++)
        {
            int lineHeight = drawLine(graphics, items[index], size, false, xOffset, 0);
            if (!hideSelection && index == selected)
            {
                drawLine(graphics, items[selected], TextRenderer.KIND_C, true, xOffset, animFrame);
            }
            // Each line steps down by its returned height minus 2, so neighbouring lines overlap
            // by 2 pixels.
            drawY += lineHeight - 2;
        }
    }

    /**
     * Draws one frame in a fixed order: timers, background and title, the transition step, the
     * body text, then either the message box or the items, the state-27 overlay, and the soft-key
     * images last so that nothing covers them.
     */
    public final void paint(Graphics graphics)
    {
        // The title is drawn at y 3, so content starts 5 pixels below its bottom edge.
        drawY = titleImage.getHeight() + 3 + 5;
        if (animTimer.isExpired())
        {
            animFrame++;
            // Keeps animFrame in 0..99.
            if (animFrame == 100)
            {
                animFrame = 0;
            }
            animTimer.start(50L);
        }
        if (blinkTimer.isExpired())
        {
            // When app.skipBlink is set, this pass only clears it; blinkFrame doesn't advance and
            // the timer is not restarted.
            if (!app.skipBlink)
            {
                blinkFrame = Math.max(2, (blinkFrame + 1) % 10);
                blinkTimer.start(100L);
            }
            else
            {
                app.skipBlink = false;
            }
        }
        graphics.setClip(0, 0, width, height);
        graphics.fillRect(0, 0, width, height);
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the background hangs up from the
        // bottom-left corner.
        graphics.drawImage(backgroundImage, 0, height, 36);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, centring the title across the width.
        graphics.drawImage(titleImage, width / 2, 3, 17);
        // The transition runs in two steps. On the first expiry, dialReady becomes true and a
        // short 25 ms timer starts. On the second, control leaves for menuReturnState; if menuReturnState is 0, the
        // main menu is shown and its first entry is activated.
        if (transitionTimer.isExpired())
        {
            if (dialReady)
            {
                if (app.menuReturnState == 0)
                {
                    setState((byte)0);
                    // Acts as a select press on the main menu's first entry, as if the user chose
                    // it.
                    handleKey(-5);
                } else
                {
                    setState(app.menuReturnState);
                }
            } else
            {
                dialReady = true;
                transitionTimer.start(25L);
            }
        }
        if (bodyText != null)
        {
            // The body is wrapped to the canvas width and drawn in KIND_A, one pixel between
            // lines, with a 5-pixel gap after the last line before the items.
            int lineY = drawY;
            String[] lines = TextRenderer.wrapText(bodyText, GameCanvas.width, TextRenderer.KIND_A);
            for (int line = 0; line < lines.length; line++)
            {
                TextRenderer.drawLine(graphics, lines[line], TextRenderer.KIND_A, -1, lineY, false, false, null, 0, 0, 0);
                lineY += TextRenderer.lineHeight(TextRenderer.KIND_A) + 1;
            }
            drawY = lineY + 5;
        }
        if (inputActive)
        {
            // Forced dirty every frame because the whole screen was cleared above, so the box must
            // be redrawn every time.
            inputBox.dirty = true;
            inputBox.drawIfDirty(graphics, true);
        }
        else
        {
            drawItems(graphics, 0);
        }
        // In state 27 with moreGamesMode 2, a full-screen image covers everything drawn so far.
        if (state == 27 && WoFApp.moreGamesMode == 2)
        {
           	graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, width, height);
            graphics.drawImage(ImageLoader.reloadImage(19), 0, 0, 0);
        }
        if (helpText != null && !inputActive)
        {
            // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, for the bottom-right corner; it is
            // hidden while the box is open.
            graphics.drawImage(moreImage, width - 2, height - 1, 40);
        }
        if (titleText != null || inputActive)
        {
            // The back image shows whenever there is a title or an open message box.
            graphics.drawImage(backImage, 2, height - 2, 36);
        }
    }

    /**
     * Moves the highlight up and wraps to the end: from 0 with steps 1, -1 becomes itemCount - 1.
     * Null entries are skipped by recursing one step at a time.
     */
    private void moveUp(int steps)
    {
        selected -= steps;
        if (selected < 0)
        {
            selected = itemCount - steps;
        }
        if (firstItem > 0)
        {
            firstItem--;
        }
        animFrame = 0;
        if (items[selected] == null)
        {
            moveUp(1);
        }
    }

    /**
     * Moves the highlight down; past the last entry it wraps to 0 and resets firstItem. Null
     * entries are skipped by recursing one more step.
     */
    private void moveDown(int steps)
    {
        selected += steps;
        if (selected > itemCount - 1)
        {
            selected = 0;
            firstItem = 0;
        }
      	animFrame = 0;
        if (items[selected] == null)
        {
            moveDown(1);
        }
    }

    /**
     * Resets the save data, badges, trophies and statistics together; states 9 and 30 call it, and
     * if it throws they call it once more.
     */
    private void commitData()
    {
        app.saveManager.resetAll();
        SaveManager.badges.reset();
        SaveManager.trophies.reset();
        SaveManager.statistics.resetStats();
    }

    /**
     * Reacts to one key code. -2 and -1 move or scroll, -7 and -8 go back, and -5 and -6 select;
     * other codes do nothing. An open message box and the avatar-exit timer are handled before the
     * main switch.
     */
    public final void handleKey(int key)
    {
        // During the one-second exit delay after saving the avatar, every key is ignored.
        if (transitionTimer.running && state == 11)
        {
            return;
        }
        // Outside state 6, an open box takes all keys: select shows the next queued line or closes
        // the box, and other keys are dropped. In state 6, keys go on to the switch below.
        if (state != 6)
        {
            if (inputActive && (key == -6 || key == -5))
            {
                // lines holds the remaining pages; the first one is shown and removed, so each
                // select advances one page.
                if (!inputBox.lines.isEmpty())
                {
                    inputBox.setText((String)inputBox.lines.elementAt(0));
                    inputBox.lines.removeElementAt(0);
                    return;
                }
                // After the last page, the box is closed and emptied, then any pending round is
                // started.
                inputActive = false;
                inputBox.setText("");
                if (hasPendingAction)
                {
                    transitionTo(pendingAction);
                    hasPendingAction = false;
                }
                return;
            }
            if (inputActive)
            {
                return;
            }
        }
        switch (key)
        {
        case -4:
        case -3:
        default:
            break;

        case -2:
            // The text pages scroll their content instead of moving a highlight.
            switch (state)
            {
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
                TextRenderer.scrollDown();
                break;

            default:
                moveDown(1);
                break;
            }
            break;

        case -1:
            switch (state)
            {
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
                TextRenderer.scrollUp();
                break;

            default:
                moveUp(1);
                break;
            }
            break;

        case -8:
        case -7:
            switch (state)
            {
            default:
                break;

            case 19:
            case 20:
            case 21:
                // The three pages opened from state 18 go back to it.
                setState((byte)18);
                break;

            case 9:
                setState((byte)8);
                break;

            case 29:
                if (WoFApp.languageChosen)
                {
                    setState((byte)8);
                }
                break;

            case 30:
                setState((byte)29);
                break;

            case 13:
            case 14:
            case 15:
            case 16:
                // The statistics pages go back to the statistics list in state 12.
                setState((byte)12);
                break;

            case 28:
                // The delete confirmation returns to the state that asked for it, 2 or 4.
                setState(returnState);
                break;

            case 17:
            case 18:
            case 8:
            case 12:
                // The box is emptied before leaving, so no stale text reappears on the next
                // screen.
                inputBox.setText("");
                setState(returnState);
                break;

            case 3:
            case 5:
                setState((byte)1);
                break;

            case 11:
                // Back discards the dial edits, returning to options if the editor was opened from
                // there, otherwise to the main menu.
                dial = null;
                if (MenuScreen.app.menuReturnState == 8)
                {
                    setState((byte)8);
                } else
                {
                    setState((byte)0);
                }
                break;

            case 2:
            case 4:
                setState((byte)1);
                break;

            case 6:
                if (inputActive)
                {
                    break;
                }
                // without a shown message, falls through to the main menu
            case 1:
            case 22:
            case 27:
            case 7:
                setState((byte)0);
                break;
            }
            break;

        case -6:
        case -5:
            switch (state)
            {
            case 25:
                // Selection 0 stops the game's timers, clears wordDone and drops to the main menu;
                // selection 1 returns to the pause menu in state 24.
                switch (selected)
                {
                case 0:
                    MenuScreen.app.screen.game.stopTimers();
                    MenuScreen.app.screen.game.wordDone = false;
                    setState((byte)0);
                    break;

                case 1:
                    setState((byte)24);
                    break;
                }
                break;

            case 24:
                // Pause menu: 0 resumes play, 1 opens options (which setState trims to the sound
                // toggle), 2 opens state 18, and 3 opens the confirmation in state 25.
                switch (selected)
                {
                case 0:
                    MenuScreen.app.screen.resume();
                    break;

                case 1:
                    setState((byte)8);
                    break;

                case 2:
                    setState((byte)18);
                    break;

                case 3:
                    setState((byte)25);
                    break;
                }
                break;

            case 26:
                switch (selected)
                {
                case 0:
                    MenuScreen.app.destroyApp(true);
                    break;

                case 1:
                    setState((byte)0);
                    break;
                }
                break;

            case 23:
                // Labels are compared by reference because game modes 6 and 7 get a list without
                // the replay entry; replay restarts the current mode for modes 0-4 and 6, and does
                // nothing in mode 5.
                if (items[selected] == MenuScreen.app.menuItems[23][0])
                {
                    switch (MenuScreen.app.screen.game.gameMode)
                    {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                        navigateTo(MenuScreen.app.screen.game.gameMode);
                        break;

                    case 5:
                    default:
                        break;
                    }
                }
                if (items[selected] == MenuScreen.app.menuItems[23][1])
                {
                    setState((byte)12);
                    // Called right after switching to the statistics list, so the totals are fresh
                    // when a page is opened.
                    SaveManager.statistics.recomputeTotals();
                }
                if (items[selected] == MenuScreen.app.menuItems[23][2])
                {
                    setState((byte)17);
                }
                if (items[selected] == MenuScreen.app.menuItems[23][3])
                {
                    MenuScreen.app.screen.setPhase((byte)4);
                }
                if (items[selected] == MenuScreen.app.menuItems[23][4])
                {
                    setState((byte)0);
                }
                break;

            case 11:
                // Each edit changes the dial only and reloads just the affected layer: 1 for skin,
                // 2 for hair, 3 for clothes.
                switch (selected)
                {
                case 0:
                    // Adding 4 and wrapping at 8 switches between the two halves of skin tones 0-7,
                    // so 1 becomes 5 and 6 becomes 2.
                    dial.skin += 4;
                    if (dial.skin >= 8)
                    {
                        dial.skin -= 8;
                    }
                    dial.renderer.loadLayers(dial, 1);
                    break;

                case 1:
                    // Cycles within the current half of the skin tones: 0→1→2→3→0 and 4→5→6→7→4.
                    switch (dial.skin)
                    {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                        dial.skin++;
                        break;

                    case 7:
                        dial.skin = 4;
                        break;

                    case 3:
                        dial.skin = 0;
                        break;
                    }
                    dial.renderer.loadLayers(dial, 1);
                    break;

                case 2:
                    // hair and clothes each cycle through 0, 1 and 2.
                    dial.hair = ++dial.hair != 3 ? dial.hair :(byte) 0;
                    dial.renderer.loadLayers(dial, 2);
                    break;

                case 3:
                    dial.clothes = ++dial.clothes != 3 ? dial.clothes : (byte)0;
                    dial.renderer.loadLayers(dial, 3);
                    break;

                case 4:
                    // Copies only the parts that differ to player 0's avatar and reloads those
                    // layers, then saves and starts the one-second timer that paint uses to leave
                    // the editor.
                    MenuScreen.app.screen.game.players[0].active = false;
                    if (MenuScreen.app.screen.game.players[0].avatar.skin != dial.skin)
                    {
                        MenuScreen.app.screen.game.players[0].avatar.skin = dial.skin;
                        MenuScreen.app.screen.game.players[0].avatar.renderer.loadLayers(MenuScreen.app.screen.game.players[0].avatar, 1);
                    }
                    if (MenuScreen.app.screen.game.players[0].avatar.hair != dial.hair)
                    {
                        MenuScreen.app.screen.game.players[0].avatar.hair = dial.hair;
                        MenuScreen.app.screen.game.players[0].avatar.renderer.loadLayers(MenuScreen.app.screen.game.players[0].avatar, 2);
                    }
                    if (MenuScreen.app.screen.game.players[0].avatar.clothes != dial.clothes)
                    {
                        MenuScreen.app.screen.game.players[0].avatar.clothes = dial.clothes;
                        MenuScreen.app.screen.game.players[0].avatar.renderer.loadLayers(MenuScreen.app.screen.game.players[0].avatar, 3);
                    }
                    MenuScreen.app.saveManager.save();
                    transitionTimer.start(1000L);
                    break;
                }
                break;

            case 12:
                // Each page lists label: value rows, one per line. Page 0 uses labels 0-9 with
                // totals; pages 1-3 use labels 10-12, 13-15 and 16-18 with their three counters.
                String result = "";
                switch (selected)
                {
                case 0:
                    setState((byte)13);
                    for (int index = 0; index <= 9; index++)
                    {
                        result = (new StringBuffer()).append(result).append(SaveManager.statistics.lines[index]).append(": ").append(SaveManager.statistics.totals[index]).append("\n").toString();
                    }

                    break;

                case 1:
                    setState((byte)14);
                    for (int index = 0; index <= 2; index++)
                    {
                        result = (new StringBuffer()).append(result).append(SaveManager.statistics.lines[10 + index]).append(": ").append(SaveManager.statistics.firstCounters[index]).append("\n").toString();
                    }

                    break;

                case 2:
                    setState((byte)15);
                    for (int index = 0; index <= 2; index++)
                    {
                        result = (new StringBuffer()).append(result).append(SaveManager.statistics.lines[13 + index]).append(": ").append(SaveManager.statistics.secondCounters[index]).append("\n").toString();
                    }

                    break;

                case 3:
                    setState((byte)16);
                    for (int index = 0; index <= 2; index++)
                    {
                        result = (new StringBuffer()).append(result).append(SaveManager.statistics.lines[16 + index]).append(": ").append(SaveManager.statistics.thirdCounters[index]).append("\n").toString();
                    }
                    break;
                }
                // setState has already swapped items to the new page's list, so the text lands in
                // that page's first entry in the app table; doing this before setState would write
                // into state 12's list.
                items[0] = result;
                break;

            case 17:
                // The choice is kept before the screen moves to phase 3.
                lastChoice = selected;
                MenuScreen.app.screen.setPhase((byte)3);
                break;

            case 18:
                switch (selected)
                {
                case 0:
                    setState((byte)19);
                    break;

                case 1:
                    setState((byte)20);
                    break;

                case 2:
                    setState((byte)21);
                    break;
                }
                break;

            case 28:
                // From state 2 the confirmation deletes save 3 and opens state 3; from anywhere
                // else it deletes save 6 and opens state 5.
                if (returnState == 2)
                {
                    MenuScreen.app.saveManager.deleteSave(3);
                    setState((byte)3);
                }
                else
                {
                    MenuScreen.app.saveManager.deleteSave(6);
                    setState((byte)5);
                }
                break;

            case 29:
                if (mode == 8)
                {
                    // Picking the current language just returns to options; a different one is
                    // held in savedIndex until state 30 confirms it.
                    if (WoFApp.getLanguageIndex() == selected)
                    {
                        setState((byte)8);
                    }
                    else
                    {
                        savedIndex = selected;
                        setState((byte)30);
                    }
                }
                else
                {
                    // Without mode 8, the choice is applied directly and saved, and the game is
                    // reinitialised unless the language is English (0).
                    WoFApp.languageChosen = true;
                    WoFApp.selectLanguage(selected);
                    MenuScreen.app.saveManager.save();
                    if (WoFApp.getLanguageIndex() != 0)
                    {
                        MenuScreen.app.initGame(true);
                    }
                    setState((byte)0);
                }
                break;

            case 30:
                try
                {
                    // Confirming wipes progress before the new language is applied, saved and the
                    // game reinitialised.
                    commitData();
                }
                catch (Throwable throwable)
                {
                    commitData();
                }
                WoFApp.selectLanguage(savedIndex);
                MenuScreen.app.saveManager.save();
                MenuScreen.app.initGame(true);
                setState((byte)0);
                break;

            case 7:
                switch (selected)
                {
                case 0:
                    setState((byte)12);
                    SaveManager.statistics.recomputeTotals();
                    break;

                case 1:
                    setState((byte)17);
                    break;

                case 2:
                    MenuScreen.app.screen.setPhase((byte)4);
                    break;
                }
                break;

            case 5:
                // Picks a prize range from the app thresholds by selection, draws a random value
                // from it, pulls it a third of the way toward the middle, and rounds it down to a
                // multiple of 50. For example, with low 1000 and high 2000 the middle is 1500:
                // 1900 becomes 1900 - 133 = 1767, then 1750; 1100 becomes 1233, then 1200.
                int base = 0;
                int high = 0;
                int low = 0;
                switch (selected)
                {
                case 0:
                    high = MenuScreen.app.midLowThreshold;
                    low = MenuScreen.app.lowThreshold;
                    break;

                case 1:
                    high = MenuScreen.app.midHighThreshold;
                    low = MenuScreen.app.midLowThreshold;
                    break;

                case 2:
                    high = MenuScreen.app.highThreshold;
                    low = MenuScreen.app.midHighThreshold;
                    break;
                }
                int value;
                if ((value = RandomMath.randomBelow(high - low) + low) > (high + low) / 2)
                {
                    value -= (value - ((high + low) / 2)) / 3;
                }
                else
                {
                    value += ((high + low) / 2 - value) / 3;
                }
                value = (value / 50) * 50;
                MenuScreen.app.screen.game.prize = value;
                // State 6 shows the computed prize in the message box.
                setState((byte)6);
                break;

            case 6:
                // Closes the prize box and starts a round in game mode 6.
                inputActive = false;
                navigateTo((byte)6);
                break;

            case 2:
                switch (selected)
                {
                case 0:
                    // Loads save slot 0 if it is recent; otherwise nothing happens.
                    purchase(0, false);
                    break;

                case 1:
                    // A recent slot 0 needs the delete confirmation in state 28, which reads
                    // returnState 2 to choose save 3 and state 3.
                    if (MenuScreen.app.saveManager.isRecent(0))
                    {
                        setState((byte)28);
                    }
                    else
                    {
                        setState((byte)3);
                    }
                    break;
                default:
                    break;
                }
                break;

            case 4:
                switch (selected)
                {
                case 0:
                    // Same as state 2, but with slot 2; state 28 then deletes save 6 and opens
                    // state 5.
                    purchase(2, false);
                    break;

                case 1:
                    if (MenuScreen.app.saveManager.isRecent(2))
                    {
                        setState((byte)28);
                    }
                    else
                    {
                        setState((byte)5);
                    }
                    break;
                default:
                    break;
                }
                break;

            case 8:
                // From the pause menu, the only entry is the sound toggle at index 0, so that
                // index is handled here and the full options switch is skipped.
                if (returnState == 24)
                {
                    switch (selected)
                    {
                    case 0:
                        if (prefixLength == 0)
                        {
                            prefixLength = items[0].length();
                        }
                        if (MenuScreen.app.audio.soundOn)
                        {
                            MenuScreen.app.audio.soundOn = false;
                            // Turning sound off stops the current track; turning it on plays track
                            // 4. The label suffix follows, and the setting is saved.
                            MenuScreen.app.audio.stopTrack();
                            items[0] = (new StringBuffer()).append(items[0].substring(0, prefixLength)).append(Localizer.strings[71]).toString();
                        }
                        else
                        {
                            MenuScreen.app.audio.soundOn = true;
                            MenuScreen.app.audio.play((byte) 4);
                            items[0] = (new StringBuffer()).append(items[0].substring(0, prefixLength)).append(Localizer.strings[70]).toString();
                        }
                        MenuScreen.app.saveManager.save();
                        break;
                    }
                    break;
                }
                switch (selected)
                {
                case 0:
                    // menuReturnState 8 makes the avatar editor, and the round started below, come
                    // back to options.
                    MenuScreen.app.menuReturnState = 8;
                    setState((byte)11);
                    break;

                case 1:
                    MenuScreen.app.menuReturnState = 8;
                    startGame();
                    break;

                case 2:
                    if (prefixLength == 0)
                    {
                        prefixLength = items[2].length();
                    }
                    if (MenuScreen.app.audio.soundOn)
                    {
                        MenuScreen.app.audio.soundOn = false;
                        MenuScreen.app.audio.stopTrack();
                        items[2] = (new StringBuffer()).append(items[2].substring(0, prefixLength)).append(Localizer.strings[71]).toString();
                    }
                    else
                    {
                        MenuScreen.app.audio.soundOn = true;
                        MenuScreen.app.audio.play((byte) 4);
                        items[2] = (new StringBuffer()).append(items[2].substring(0, prefixLength)).append(Localizer.strings[70]).toString();
                    }
                    MenuScreen.app.saveManager.save();
                    break;

                case 3:
                    if (WoFApp.languageMenu)
                    {
                        setState((byte)29);
                        // mode is set after setState because setState resets only the fields it
                        // lists; state 29 reads mode on the next select.
                        mode = 8;
                    }
                    else
                    {
                        setState((byte)9);
                    }
                    break;

                case 4:
                    setState((byte)9);
                    break;
                }
                break;

            case 9:
                // Confirming the reset wipes all progress, then shows the result page in state 10.
                try
                {
                    commitData();
                }
                catch (Throwable throwable)
                {
                    commitData();
                }
                setState((byte)10);
                break;

            case 10:
                setState((byte)8);
                break;

            case 3:
                switch (selected)
                {
                case 0:
                    // Maps the four entries to game modes 3, 0, 1 and 2, in that order.
                    navigateTo((byte)3);
                    break;

                case 1:
                    navigateTo((byte)0);
                    break;

                case 2:
                    navigateTo((byte)1);
                    break;

                case 3:
                    navigateTo((byte)2);
                    break;
                }
                break;

            case 1:
                switch (selected)
                {
                case 0:
                    // A recent save offers continue or restart (states 2 and 4); otherwise the
                    // player goes straight to choosing (states 3 and 5).
                    if (MenuScreen.app.saveManager.isRecent(0))
                    {
                        setState((byte)2);
                    }
                    else
                    {
                        setState((byte)3);
                    }
                    break;

                case 1:
                    if (MenuScreen.app.saveManager.isRecent(2))
                    {
                        setState((byte)4);
                    }
                    else
                    {
                        setState((byte)5);
                    }
                    break;
                }
                break;

            case 0:
                // Entries are compared by reference because setState builds a shorter main menu
                // when cursorSlots[0] is -1 or moreGamesMode is 0, so the same option can sit at
                // different indices.
                if (items[selected] == MenuScreen.app.menuItems[0][0])
                {
                    // Slots numbered 3 and above pass true to restoreGame.
                    purchase(MenuScreen.app.cursorSlots[0], MenuScreen.app.cursorSlots[0] >= 3);
                }
                if (items[selected] == MenuScreen.app.menuItems[0][1])
                {
                    // menuReturnState 1 brings later screens back to the play menu. An empty
                    // player label starts a round right away; an active player first sees the
                    // avatar editor; otherwise the play menu opens.
                    MenuScreen.app.menuReturnState = 1;
                    if (MenuScreen.app.screen.game.players[0].label.compareTo("") == 0)
                    {
                        startGame();
                        break;
                    }
                    if (MenuScreen.app.screen.game.players[0].active)
                    {
                        setState((byte)11);
                        break;
                    }
                    else
                    {
                        setState((byte)1);
                    }
                }
                if (items[selected] == MenuScreen.app.menuItems[0][2])
                {
                    // Each label opens its own screen: 2 opens state 7, 3 options, 4 state 18, 5
                    // state 22, and 7 the quit confirmation in state 26.
                    setState((byte)7);
                }
                if (items[selected] == MenuScreen.app.menuItems[0][3])
                {
                    setState((byte)8);
                }
                if (items[selected] == MenuScreen.app.menuItems[0][4])
                {
                    setState((byte)18);
                }
                if (items[selected] == MenuScreen.app.menuItems[0][5])
                {
                    setState((byte)22);
                }
                if (items[selected] == MenuScreen.app.menuItems[0][6])
                {
                    // With moreGamesMode 1, this entry opens the more-games link and shuts the app
                    // down. Otherwise it shows state 27.
                    if (WoFApp.moreGamesMode == 1)
                    {
                        MenuScreen.app.openMoreGamesUrl();
                        MenuScreen.app.screen.stopped = true;
                        MenuScreen.app.destroyApp(true);
                    }
                    else
                    {
                        setState((byte)27);
                    }
                }
                if (items[selected] == MenuScreen.app.menuItems[0][7])
                {
                    setState((byte)26);
                    break;
                }
                break;
            }
            break;
        }
    }

    /**
     * Starts a round in the given game mode; it only delegates to transitionTo.
     */
    public final void navigateTo(byte target)
    {
        transitionTo(target);
    }

    /**
     * Clears the screen's finished flag, resets hintCounter for mode 4, then sets the mode before
     * starting the round, so the round starts in the new mode, and switches the screen to phase 1.
     */
    public final void transitionTo(byte target)
    {
        MenuScreen.app.screen.finished = false;
        if (target == 4)
        {
            MenuScreen.app.screen.game.hintCounter = 0;
        }
        MenuScreen.app.screen.game.setMode(target);
        MenuScreen.app.screen.game.startRound();
        MenuScreen.app.screen.setPhase((byte)1);
    }

    /**
     * Only when the slot holds a recent save: opens it, restores the game from it with the given
     * flag, and switches to phase 1. Returns whether a save was loaded.
     */
    private boolean purchase(int index, boolean flag)
    {
        if (MenuScreen.app.saveManager.isRecent(index))
        {
            MenuScreen.app.saveManager.openSave(index);
            MenuScreen.app.screen.game.restoreGame(MenuScreen.app.saveManager.current, flag);
            MenuScreen.app.screen.setPhase((byte)1);
            return true;
        }
        return false;
    }

    /**
     * Starts a fresh round in game mode 8 for player 0 with needClear set, moves the letter
     * picker's top to 140 when it exists, and switches to phase 1.
     */
    private void startGame()
    {
        MenuScreen.app.screen.game.playerIndex = 0;
        MenuScreen.app.screen.game.needClear = true;
        MenuScreen.app.screen.game.setMode((byte)8);
        // letterPicker may be null, so the reset is done only when it exists.
        if (MenuScreen.app.screen.game.letterPicker != null)
        {
            MenuScreen.app.screen.game.letterPicker.top = 140;
        }
        MenuScreen.app.screen.game.startRound();
        MenuScreen.app.screen.setPhase((byte)1);
    }

    /**
     * Draws one item at the current drawY across the full width, with flag as the highlight
     * switch, and returns the height used, which drawItems adds to drawY.
     */
    private int drawLine(Graphics graphics, String text, int size, boolean flag, int xOffset, int yOffset)
    {
        return TextRenderer.drawWrapped(graphics, text, size, cursorPos, drawY, width, false, flag, xOffset, 0, yOffset);
    }
}
