/*
 * Drives one headless game through the tests in name order, so each starts where the one before it
 * left off: a name entered on the board, avatar changes, a solo round, pause and continue, whole
 * games, survival, challenge and hiding the canvas. Every step presses keys through GameHarness,
 * then polls public fields of GameScreen and MenuScreen until the expected state number shows. The
 * helpers chain into whole turns. The test keys '#' and '1' force a solve or a cash stop, so every
 * outcome can be predicted.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The playing jobs, run in order on one game started with the test keys of the JAD. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Test keys of the JAD: '#' solves the puzzle at once and '1' stops the turning wheel on a
     * cash wedge.
     */
    static final int SOLVE_KEY = '#', CASH_KEY = '1';
    /**
     * Set once in start and never replaced, so every test acts on the same running MIDlet.
     */
    static WoFApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = GameHarness.boot("/testkeys.jad");
        // English answers the language menu of a first start, leaving the main menu for the first
        // test.
        GameHarness.choose("English");
    }

    static GameScreen game() {
        return GameHarness.game();
    }

    static void waitForState(final int state) throws Exception {
        // Relies on waitUntil treating a NullPointerException as not yet, so the wait also covers
        // the moment before the game object exists.
        GameHarness.waitUntil("game state " + state, () -> game().state == state);
    }

    static void waitForMenu(final int state) throws Exception {
        // Also requires phase 0, the menu screen, so a state number left on the menu does not end
        // the wait while the game screen is shown.
        GameHarness.waitUntil("menu state " + state, () -> GameHarness.app.screen.phase == 0 && GameHarness.menu().state == state);
    }

    /** Counts the cells of the puzzle that hold the letter. */
    static int count(byte letter) {
        int n = 0;
        for (byte[] row : game().boardView.puzzle.cells) {
            for (byte cell : row) {
                n += cell == letter ? 1 : 0;
            }
        }
        return n;
    }

    /** The letter of the puzzle, of the kind asked, that is on the board most often and unused. */
    static byte letterOnBoard(boolean vowel) {
        byte best = 0;
        for (byte c = 'A'; c <= 'Z'; c++) {
            // The bar starts at count(0), the cells holding byte 0. A letter replaces the pick
            // only when it is strictly more frequent, so ties keep the earlier letter: with R and
            // T both on the board three times, R wins. If no letter qualifies, 0 is returned,
            // which later tests check for.
            if (LetterPicker.isVowel(c) == vowel && !game().boardView.usedLetters[c - 'A'] && count(c) > count(best)) {
                best = c;
            }
        }
        return best;
    }

    static void call(byte letter) throws Exception {
        // The cursor moves under the game's monitor, the same lock press takes for key events, so
        // the change is not interleaved with other code that locks the game.
        synchronized (game()) {
            game().letterPicker.setCursorTo(letter);
        }
        GameHarness.press(GameHarness.FIRE);
    }

    /** Stops the power meter, once it runs, to spin the wheel. */
    static void stopThePowerMeter() throws Exception {
        waitForState(3);
        // FIRE is only pressed once the meter is moving. The next line expects state 4 right after
        // press's 120 ms pause.
        GameHarness.waitUntil("the power meter", () -> game().powerMeter.moving);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(4, game().state);
    }

    /** From the start of a round to the player's choice of action. */
    static void startRound() throws Exception {
        waitForState(0);
        GameHarness.press(GameHarness.FIRE);
        waitForState(2);
    }

    /** Spins with the test key that makes the wheel stop on cash, and waits to pick a letter. */
    static int spinForCash() throws Exception {
        GameHarness.press(GameHarness.FIRE);
        stopThePowerMeter();
        // The cash key is pressed while the wheel turns. Reaching state 6, the prize is read for
        // the current round, since getPrize takes the round number.
        GameHarness.press(CASH_KEY);
        waitForState(6);
        return game().wheelView.getPrize(game().roundNumber);
    }

    /** Moves the letter picker down to the DONE label of the name board and presses it. */
    static void pressDone() throws Exception {
        GameHarness.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.DOWN);
        // Three DOWN presses reach the bottom row. Up to nine RIGHT presses then look for the
        // entry whose currentLetter is -10. If none is found, FIRE presses whatever entry is
        // selected.
        for (int i = 0; i < 9 && game().letterPicker.currentLetter() != -10; i++) {
            GameHarness.press(GameHarness.RIGHT);
        }
        GameHarness.press(GameHarness.FIRE);
    }

    @Test
    public void a_playWithoutANameAsksForItOnTheBoard() throws Exception {
        GameHarness.choose("Play");
        assertEquals(1, app.screen.phase);
        assertEquals(8, game().gameMode);
        // FIRE enters A, RIGHT moves to B, two FIREs enter B B, LEFT goes back to A and FIRE
        // enters it: ABBA.
        GameHarness.press(GameHarness.FIRE, GameHarness.RIGHT, GameHarness.FIRE, GameHarness.FIRE, GameHarness.LEFT, GameHarness.FIRE);
        pressDone();
        waitForMenu(11);
        assertEquals("ABBA", game().players[0].label);
    }

    @Test
    public void b_avatarDialChangesSkinHairAndClothesAndSavesThem() throws Exception {
        Cell avatar = game().players[0].avatar;
        GameHarness.press(GameHarness.FIRE);
        assertEquals("the other half of the skin tones", 4, GameHarness.menu().dial.skin);
        GameHarness.press(GameHarness.DOWN, GameHarness.FIRE, GameHarness.DOWN, GameHarness.FIRE, GameHarness.DOWN,
                GameHarness.FIRE, GameHarness.DOWN, GameHarness.FIRE);
        assertEquals(5, avatar.skin);
        assertEquals(1, avatar.hair);
        assertEquals(1, avatar.clothes);
        assertFalse(game().players[0].active);
        waitForMenu(1);
        // Zeroing skin before load proves that the 5 comes back from the stored settings record.
        avatar.skin = 0;
        app.saveManager.load();
        assertEquals("read back from the settings record", 5, avatar.skin);
    }

    @Test
    public void c_aRoundAgainstTheComputerPlayers() throws Exception {
        GameHarness.choose("Solo Game");
        GameHarness.choose("Easy");
        assertEquals(0, game().gameMode);
        assertNotNull(game().players[1]);
        startRound();
        int prize = spinForCash();
        byte consonant = letterOnBoard(false);
        call(consonant);
        // Pay per letter shown: a prize of 500 with three copies of the consonant gives 1500. The
        // score must therefore have been 0 when the round began.
        assertEquals("paid per letter shown", prize * count(consonant), game().players[0].score);
        waitForState(2);
        int before = game().players[0].score;
        byte vowel = letterOnBoard(true);
        // A vowel is bought only with at least 250 in hand and an unused vowel on the board. UP
        // then FIRE picks the purchase, checked by the 250 taken off.
        if (before >= 250 && vowel != 0) {
            GameHarness.press(GameHarness.UP, GameHarness.FIRE);
            assertEquals("a vowel costs 250", before - 250, game().players[0].score);
            call(vowel);
            waitForState(2);
        }
        int roundMoney = game().players[0].score;
        // DOWN then FIRE picks solving. While in state 8, each call types the puzzle's own letter
        // at the board's current row and col, so the answer is copied straight from the puzzle.
        GameHarness.press(GameHarness.DOWN, GameHarness.FIRE);
        waitForState(8);
        while (game().state == 8) {
            call(game().boardView.puzzle.cells[game().boardView.row][game().boardView.col]);
        }
        waitForState(9);
        // The round total is the round money, but never less than 1000: 600 banks 1000 and 1500
        // banks 1500.
        assertEquals(Math.max(1000, roundMoney), game().players[0].total);
    }

    @Test
    public void d_pauseSavesTheGameAndContinueRestoresIt() throws Exception {
        GameHarness.press(GameHarness.FIRE);
        waitForState(0);
        assertEquals(2, game().roundNumber);
        int total = game().players[0].total;
        // SOFT_LEFT pauses. Menu state 24 follows, with slot 0 saved recently.
        GameHarness.press(GameHarness.SOFT_LEFT);
        waitForMenu(24);
        assertTrue(app.saveManager.isRecent(0));
        GameHarness.choose("Quit");
        assertEquals(25, GameHarness.menu().state);
        GameHarness.choose("Yes");
        assertEquals(0, GameHarness.menu().state);
        assertEquals("Continue", GameHarness.menu().items[0]);
        // Clearing the total in memory means the later check can only pass if Continue restores it
        // from the save.
        game().players[0].total = 0;
        GameHarness.choose("Play");
        GameHarness.choose("Solo Game");
        assertEquals("a saved solo game offers to continue", 2, GameHarness.menu().state);
        GameHarness.choose("New Game");
        assertEquals("the overwrite confirmation", 28, GameHarness.menu().state);
        // New Game asks to overwrite the save in state 28. SOFT_RIGHT backs out, so Continue can
        // be chosen instead.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.choose("Continue");
        assertEquals(1, app.screen.phase);
        assertEquals(2, game().roundNumber);
        assertEquals(total, game().players[0].total);
        // Round two opens on the second player, index 1.
        assertEquals(1, game().playerIndex);
    }

    /** Plays on, solving every turn with the test key, until the condition holds. */
    static void solveEachTurnUntil(String what, GameHarness.Condition condition) throws Exception {
        // 60 seconds, against waitUntil's 20, since several rounds can be played before the
        // condition holds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            int state = game().state;
            // States 0, 9, 10 and 11 advance with FIRE. States 2, 3 to 8 except 7, and 19 upward
            // take the solve key. Any other state, such as 1, 7 or 12 to 18, is left to the game
            // for 100 ms.
            if (state == 0 || state == 9 || state == 10 || state == 11) {
                GameHarness.press(GameHarness.FIRE);
            } else if (state == 2 || state >= 3 && state <= 8 && state != 7 || state >= 19) {
                GameHarness.press(SOLVE_KEY);
            } else {
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void e_theGameEndsAfterThreeRoundsWithTheBonusRoundOrGameOver() throws Exception {
        solveEachTurnUntil("the fourth round", () -> game().roundNumber == 4);
        PuzzleSolver[] p = game().players;
        // The bonus round comes only when the human's total strictly beats both others; a tie goes
        // to the game-over branch. Either way the menu reaches state 23.
        if (p[0].total > p[1].total && p[0].total > p[2].total) {
            assertTrue(game().hasInput);
            playBonusRound();
        } else {
            assertTrue(game().roundOver);
            GameHarness.press(GameHarness.FIRE);
        }
        waitForMenu(23);
    }

    /** Solves the three rounds with the test key, then plays the bonus round to the game-over menu. */
    static void solveToTheEnd(boolean firstRoundStarted) throws Exception {
        for (int round = 1; round <= 3; round++) {
            // firstRoundStarted skips startRound for round one when the caller is already at the
            // choice of action.
            if (round > 1 || !firstRoundStarted) {
                startRound();
            }
            GameHarness.press(SOLVE_KEY);
            waitForState(9);
            GameHarness.press(GameHarness.FIRE);
        }
        playBonusRound();
        waitForMenu(23);
    }

    static void playBonusRound() throws Exception {
        waitForState(0);
        GameHarness.press(GameHarness.FIRE);
        stopThePowerMeter();
        waitForState(13);
        // R, S, T, L, N and E must already be marked used when state 13 begins. Four more letters
        // are then called, and the test key solves.
        for (char c : "RSTLNE".toCharArray()) {
            assertTrue(game().boardView.usedLetters[c - 'A']);
        }
        for (byte c : new byte[] {'B', 'C', 'D', 'O'}) {
            call(c);
        }
        waitForState(8);
        GameHarness.press(SOLVE_KEY);
        waitForState(9);
        GameHarness.press(GameHarness.FIRE);
    }

    /** Reads the award messages, if any, then goes back to the main menu. */
    static void leaveGameOverMenu() throws Exception {
        // Each FIRE dismisses one award message while the input box is active.
        while (GameHarness.menu().inputActive) {
            GameHarness.press(GameHarness.FIRE);
        }
        GameHarness.choose("Main Menu");
        assertEquals(0, GameHarness.menu().state);
    }

    @Test
    public void f_survivalCostsALifeForAMissAndItsEndEarnsABadge() throws Exception {
        leaveGameOverMenu();
        GameHarness.choose("Play");
        GameHarness.choose("Solo Game");
        GameHarness.choose("Survival");
        assertEquals(3, game().gameMode);
        // In survival, difficulty holds the lives, starting at 5.
        assertEquals(5, game().players[0].difficulty);
        startRound();
        spinForCash();
        byte missing = 0;
        // The first consonant from B that is absent from the puzzle is taken, and setting missing
        // ends the loop. If every consonant is on the board, missing stays 0.
        for (byte c = 'B'; c <= 'Z' && missing == 0; c++) {
            missing = !LetterPicker.isVowel(c) && count(c) == 0 ? c : 0;
        }
        call(missing);
        // A miss costs one life: 5 drops to 4.
        GameHarness.waitUntil("a life lost", () -> game().players[0].difficulty == 4);
        waitForState(2);
        solveToTheEnd(true);
        assertTrue("the first survival game badge", SaveManager.badges.earned[0]);
        int badges = SaveManager.statistics.firstCounters[2];
        assertTrue(badges >= 1);
        assertTrue(GameHarness.menu().inputActive);
        // The message depends on the badge counter: 1 gives the singular text, and 3 gives "You
        // earned 3 badges! See Badges."
        assertEquals(badges > 1 ? "You earned " + badges + " badges! See Badges." : "You earned a badge! See Badges.",
                GameHarness.menu().inputBox.text);
    }

    @Test
    public void g_challengeDrawsATargetFromTheJadAndReportsTheResult() throws Exception {
        leaveGameOverMenu();
        GameHarness.choose("Play");
        GameHarness.choose("Challenge");
        GameHarness.choose("Silver");
        assertEquals(6, GameHarness.menu().state);
        int target = game().prize;
        // The Silver target lies in [15000, 30000) in steps of 50: 15050 passes, while 30000 and
        // 15025 fail.
        assertTrue(target >= 15000 && target < 30000 && target % 50 == 0);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(6, game().gameMode);
        solveToTheEnd(false);
        assertTrue(GameHarness.menu().inputActive);
        // Beating needs a strictly greater total, so an equal total reports missed.
        String result = game().players[0].total > target ? "beat" : "missed";
        assertTrue(GameHarness.menu().inputBox.text, GameHarness.menu().inputBox.text.contains(result + " the target of " + target));
    }

    @Test
    public void h_hidingTheCanvasPausesARunningGameAndTheGamePlaysItsSounds() throws Exception {
        leaveGameOverMenu();
        GameHarness.choose("Play");
        GameHarness.choose("Solo Game");
        GameHarness.choose("Hard");
        waitForState(0);
        // The audio's private startTime is read by reflection before and after the round starts. A
        // change shows the track was started.
        int soundStarted = GameHarness.read(app.audio, "startTime");
        GameHarness.press(GameHarness.FIRE);
        assertNotEquals("the puzzle track starts with the round", soundStarted, GameHarness.read(app.audio, "startTime"));
        // hideNotify is called directly. It must pause to menu 24 and save slot 0, and showNotify
        // then lets Resume return to the game.
        app.screen.hideNotify();
        waitForMenu(24);
        assertTrue(app.saveManager.isRecent(0));
        app.screen.showNotify();
        GameHarness.choose("Resume");
        assertEquals(1, app.screen.phase);
    }
}
