import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Main canvas: runs the staged loading and switches between menu, game, loader and overlay screens. */
public final class GameCanvas extends Canvas implements Runnable
{
    //=========================================================
    //  MEMBER VARIABLES
    //=========================================================

    /** Current active screen: 0 menu, 1 game, 2 loader, 3 and 4 overlay */
    byte phase = 2;

    /** Reference to the parent MIDlet application */
    WoFApp app = null;

    /** Canvas dimensions */
    static int width, height;

    Thread thread = null;

    /** Game screen (active during gameplay) */
    GameScreen game = null;

    /** Menu screen */
    MenuScreen menu = null;

    /** Splash screen (active while loading) */
    SplashScreen splash = null;

    /** Overlay screen (phases 3 and 4) */
    ReelView overlay = null;

    /** Set to true to stop the background thread */
    volatile boolean stopped = false;

    /** True when a bonus achievement unlock is pending */
    boolean pendingBonus = false;

    /** Timestamp when the game was paused (for timer adjustment) */
    long pauseStart;

    Watchdog ticker = null;

    /** Thread running the ticker */
    Thread runner = null;

    public boolean paused = false;
    /** True while the canvas is hidden */
    private boolean hidden = false;

    /** Current initialization step */
    int step = 0;

    /** Set when the game is paused in game state 8 */
    public boolean finished = false;


    //=========================================================
    //  CONSTRUCTOR
    //=========================================================

    public GameCanvas(WoFApp app)
    {
        this.app = app;
        setFullScreenMode(true);
        ticker = new Watchdog(this);
        runner = new Thread(ticker);
        runner.start();
    }

    //=========================================================
    //  METHODS - init
    //=========================================================

    /**
     * Transition to a new screen phase.
     * Leaving the game for the menu awards the session's badges and achievements.
     * @param state the target phase
     */
    public final void setPhase(byte state)
    {
        // Leaving an overlay phase drops the overlay so it can be collected. It is rebuilt on the
        // next entry to phase 3 or 4.
        if (phase == 3 || phase == 4)
            {
                overlay = null;
                WoFApp.collectGarbage();
            }
        // Entering the game phase assumes game is already built, which happens at loader step 35.
        if(state == 1)
            {
                game.needRedraw = true;
                game.needClear = true;
            }
        else
            if (state == 3 || state == 4)
                {
                    if (overlay == null)
                        overlay = new ReelView(app, state-3, menu.lastChoice);
                }
            else
                if (state == 0 && phase == 1 && menu.state != 24)
                    {
                    if (game.elapsedTicks > 0)
                        {
                            // The ratio is elapsedTicks*100/(elapsedTicks+attemptCount). Example:
                            // 90 ticks and 10 attempts give 90, which awards code 5. Zero attempts
                            // give code 6, and below 65 nothing is awarded.
                            if (game.attemptCount == 0) awardBonus(game.gameMode, 6);
                            else if (game.elapsedTicks*100/(game.elapsedTicks+game.attemptCount) >= 85) awardBonus(game.gameMode, 5);
                            else if (game.elapsedTicks*100/(game.elapsedTicks+game.attemptCount) >= 75) awardBonus(game.gameMode, 4);
                            else if (game.elapsedTicks*100/(game.elapsedTicks+game.attemptCount) >= 65) awardBonus(game.gameMode, 3);
                        }
                        int sessionBonusCount = 0;
                        if (pendingBonus) sessionBonusCount++;
                        switch (game.gameMode)
                            {
                            case 0:
                            case 1:
                            case 2:
                                // Counting a win needs three players and a strictly highest score
                                // for player 0. A tie does not count.
                                if (game.players[0].total > game.players[1].total && game.players[0].total > game.players[2].total)
                                    SaveManager.badges.incrementCounter(0, 8);
                                for (int i=15; i<=29; i++)
                                    sessionBonusCount += SaveManager.badges.awardBadges(1, i, game.players[0].total);
                                if (sessionBonusCount > 0)
                                    SaveManager.statistics.addToCounter(2, 2, sessionBonusCount);
                                break;
                            case 3:
                                // A restarted session is not counted, and the restart flag is
                                // cleared here so it affects only one return.
                                if (game.players[0].total > 0 && !game.restartFlag)
                                    SaveManager.badges.incrementCounter(0, 1);
                                else
                                    game.restartFlag = false;
                                for (int i=0; i<=14; i++)
                                    sessionBonusCount += SaveManager.badges.awardBadges(0, i, game.players[0].total);
                                if (sessionBonusCount > 0)
                                    SaveManager.statistics.addToCounter(1, 2, sessionBonusCount);
                                break;
                            case 6:
                                if (game.players[0].total > game.prize)
                                    SaveManager.badges.incrementCounter(0, 15);
                                for (int i=30; i<=44; i++)
                                    sessionBonusCount += SaveManager.badges.awardBadges(2, i, game.players[0].total);
                                if (sessionBonusCount > 0)
                                    SaveManager.statistics.addToCounter(3, 2, sessionBonusCount);
                                break;
                            default:
                                break;
                            }
                        if (sessionBonusCount > 0)
                            {
                                menu.inputBox.appendLine(((sessionBonusCount > 1)
                                                       ? TextRenderer.replaceWithInt(Localizer.strings[91], "%a", sessionBonusCount) : Localizer.strings[90])
                                                      + Localizer.strings[64]);
                                menu.inputActive = true;
                            }
                        // pendingBonus is added to both the badge count and the achievement count,
                        // then cleared so it is counted only once.
                        int achievementCount = (pendingBonus ? 1 : 0); pendingBonus = false;
                        for (int i = 0; i < 16; i++)
                            if (SaveManager.trophies.checkGroup(i)) achievementCount++;
                        if (achievementCount > 0)
                            {
                                menu.inputBox.appendLine(((achievementCount > 1)
                                                       ? TextRenderer.replaceWithInt(Localizer.strings[93], "%a", achievementCount) : Localizer.strings[92])
                                                      + Localizer.strings[65]);
                                menu.inputActive = true;
                            }
                    }
        // The phase is set only after the award logic, because that logic reads the phase being
        // left.
        phase = state;
        // Stored data is committed on every phase change, not only after awards.
        app.saveManager.save();
    }

    /**
     * Initialize screen dimensions and the splash screen.
     * Called at the start of run().
     */
    private void initCanvas()
    {
        width = getWidth();
        // Only the width comes from the device; the height is fixed at 320.
        height = 320; // fixed height

        // On a restart the splash is built without loading stages, which matches the skipped loads
        // in advanceStep.
        if (!WoFApp.restarting)
            {
                splash = new SplashScreen(3);
                splash.loadStage(32, 2);
            }
        else
            splash = new SplashScreen(0);
    }

    private void awardBonus(byte gameMode, int code)
    {
        switch (gameMode)
            {
            case 0:
            case 1:
            case 2:
                SaveManager.badges.incrementCounter(1, code);
                break;
            case 3:
                SaveManager.badges.incrementCounter(0, code);
                break;
            case 6:
                SaveManager.badges.incrementCounter(2, code);
                break;
            default:
                break;
            }
    }


    //=========================================================
    //  METHODS - start
    //=========================================================

    /** Signal the background thread to stop. */
    public final void stop()
    {
        stopped = true;
    }

    /**
     * Advance one deferred-initialization step.
     * Allows the screen to show progress between initialization stages.
     *
     * @return next step identifier
     */
    public final int advanceStep()
    {   // staged initialization
        // Each call runs one step and returns the next step id, so the splash can draw between
        // steps. Steps must keep this order because later ones use objects built earlier: stores,
        // then text, menu, game and HUD.
        switch (step)
            {
            case 0:
                SaveManager.statistics = new PerformanceStore(app);
                SaveManager.badges = new BadgeStore();
                SaveManager.trophies = new TrophyManager(SaveManager.badges);
                return 10;

            case 10:
                return 20;

            case 20:
                if (!WoFApp.restarting)
                    TextRenderer.initialize(width, height);
                return 25;

            case 25:
                menu = new MenuScreen(app, width, height);
                return 30;

            case 30:
                if (!WoFApp.restarting)
                    splash.loadStage(33, 2);
                return 35;

            case 35:
                game = new GameScreen(app, width, height);
                game.players[0].label = WoFApp.bonusText;
                game.players[0].active = WoFApp.soundOn;
                game.players[0].avatar.hair = WoFApp.mode;
                game.players[0].avatar.skin = WoFApp.stateA;
                game.players[0].avatar.clothes = WoFApp.stateB;
                return 50;

            case 50:
                game.initHud();
                return 70;

            case 70:
                if (!WoFApp.restarting)
                    splash.loadStage(34, 2);
                return 75;
            case 75:
                if (!WoFApp.restarting)
                    app.audio.play((byte) 0);
                return 85;
            case 85:
                game.refreshHud();
                return 100;

            case 100:
                // Step 100 falls through to default and stays at 100, so later calls only repeat
                // this load call.
                splash.loadStage(-1, 0);
            default:
                return step;
            }
    }

    //=========================================================
    //  METHODS - tick
    //=========================================================

    /** Render a single frame of the active screen. */
    public final void paint(Graphics g)
    {
        switch (phase)
            {
            case 0:
                if (menu != null) menu.paint(g);
                return;
            case 1:
                if (game != null) game.paint(g);
                return;
            case 2:
                if (splash != null) splash.paint(g, step);
                return;
            case 3:
            case 4:
                if (overlay != null) overlay.paint(g);
                return;
            }
    }
    /**
     * Pause the active game session.
     * Saves the pause time, shows the pause menu, and returns to the menu phase.
     */
    public final void pause()
    {
        // finished records that the pause happened during game state 8.
        if (game.state == 8)
            finished = true;
        paused = true;
        pauseStart = System.currentTimeMillis();
        app.audio.stopTrack();
        menu.inputActive = false;
        menu.setState((byte) 24);
        // Pausing sets the menu state to 24 before the phase change, so setPhase skips the
        // end-of-game awards.
        setPhase((byte) 0);
    }

    /** Advance the active screen by one tick. */
    public final void update()
    {
        switch (phase)
            {
            case 0:
                return;
            case 1:
                game.tickRedraw();
                return;
            case 2:
                splash.tick();
                if (splash.needsRedraw())
                    return;
                // Initialization advances only on ticks when the splash has nothing left to
                // redraw.
                step = advanceStep();
                if (splash.finished)
                    {
                        // leave the loader for the menu
                        if (!WoFApp.languageChosen && WoFApp.languageMenu)
                            {
                                menu.setState((byte) 29);
                            }
                        else
                            {
                                menu.setState((byte) 0);
                            }
                        setPhase((byte) 0);
                        splash = null;
                        WoFApp.collectGarbage();
                    }
                break;
            case 3:
                return;
            case 4:
                return;
            }
    }

    /**
     * Resume a paused game session.
     * Shifts the game timer by the paused time and returns to the game phase.
     */
    public final void resume()
    {
        paused = false;
        // A start time of 0 means no timer is running, so only a running timer is shifted by the
        // paused time.
        if (game.startMillis > 0)
            game.startMillis += System.currentTimeMillis() - pauseStart;
        setPhase((byte) 1);
        game.startTimers();
    }

    //=========================================================
    //  METHODS - look
    //=========================================================

    /** Forces a full frame refresh. */
    public final void activate()
    {
        if (splash != null) splash.requestRedraw();
        // activate can run before game exists; the catch makes a missing game a no-op.
        try
            {
                game.needRedraw = true;
                game.needFullRepaint = true;
            }
        catch (NullPointerException npe) {}
    }

    /** Stop music when the canvas is hidden; a running game gets key -6. */
    public final void hideNotify()
    {
        // The hidden flag keeps repeated hide events from sending the key again.
        if (hidden) return;
        app.audio.stopTrack();
        if (phase == 1)
            {
                game.suppressInput = true;
                game.onKey(-6);
            }
        hidden = true;
    }

    /** Force a full refresh when the canvas is shown again. */
    public final void showNotify()
    {
        hidden = false;
        activate();
    }

    public final void run()
    {
        initCanvas();
        // There is one tick about every 50 ms until stop() sets stopped. References are then
        // cleared so the screens can be collected.
        while (!stopped)
            {
                update();
                repaint();
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {}
            }
        thread = null;
        game = null;
        menu = null;
        splash = null;
        overlay = null;
    }

    //=========================================================
    //  METHODS - input
    //=========================================================

    /** Handle held keys (auto-repeat) as presses, except keys -7, -6 and -5. */
    public final void keyRepeated(int i)
    {
        // Keys -7, -6 and -5 are acted on only once per press, never on repeat.
        if (i != -7 && i != -6 && i != -5)
            keyPressed(i);
    }

    /** Forward key release to active screen. */
    public final void keyReleased(int i)
    {

        switch (phase)
            {
            case 3:
            case 4:
                overlay.onKeyReleased(i);
                break;
            default:
                break;
            }
    }

    /** Forward key press to active screen. */
    public final void keyPressed(int i)
    {
        switch (phase)
            {
            case 0:
                menu.handleKey(i);
                return;
            case 1:
                game.onKey(i);
                return;
            case 3:
            case 4:
                overlay.onKeyPressed(i);
                break;
            default:
                break;
            }
    }
}
