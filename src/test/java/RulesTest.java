/*
 * Plays one survival game, reached through the name board, and checks one rule per test in name
 * order. Each spin picks its outcome with a test key pressed while the wheel turns. Lives are read
 * from the human's difficulty field, and scores are set directly so the expected pay or loss is
 * known. The last tests save and restore the game, drive BadgeStore ladders directly, and build a
 * board to see which consonant a computer player calls with the random source fixed.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules the playing jobs rest on: wheel outcomes and their pay, survival lives, the save record
 * of a game and the badge ladders. Played in survival mode, where the player is always on turn.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
    static WoFApp app;

    @BeforeClass
    public static void startSurvival() throws Exception {
        app = GameHarness.boot("/testkeys.jad");
        GameHarness.choose("English");
        GameHarness.choose("Play");
        GameHarness.waitUntil("the name board", () -> GameTest.game().gameMode == 8);
        // One FIRE enters A and DONE accepts it, which is why the restored label checked later is
        // A.
        GameHarness.press(GameHarness.FIRE);
        GameTest.pressDone();
        GameTest.waitForMenu(11);
        GameHarness.choose("Done");
        GameTest.waitForMenu(1);
        GameHarness.choose("Solo Game");
        GameHarness.choose("Survival");
        GameTest.startRound();
    }

    static GameScreen game() {
        return GameTest.game();
    }

    /** Spins with a test key that picks the outcome while the wheel turns. */
    static void spin(char outcome) throws Exception {
        GameTest.waitForState(2);
        GameHarness.press(GameHarness.FIRE);
        GameTest.stopThePowerMeter();
        GameHarness.press(outcome);
    }

    static void waitForLives(final int lives) throws Exception {
        GameHarness.waitUntil(lives + " lives", () -> game().players[0].difficulty == lives);
    }

    @Test
    public void a_bankruptTakesTheRoundMoneyAndALife() throws Exception {
        // A known 900 makes the reset to 0 visible. Key '3' leads to state 21, and lives drop from
        // 5 to 4.
        game().players[0].score = 900;
        spin('3');
        GameTest.waitForState(21);
        assertEquals(0, game().players[0].score);
        waitForLives(4);
    }

    @Test
    public void b_loseATurnCostsALife() throws Exception {
        spin('2');
        GameTest.waitForState(20);
        waitForLives(3);
        // Losing a turn leaves the human on turn, as survival has no other player to pass to.
        assertEquals(0, game().playerIndex);
    }

    @Test
    public void c_freeSpinWedgeIsTakenWithARightLetter() throws Exception {
        spin('4');
        GameTest.waitForState(6);
        GameTest.call(GameTest.letterOnBoard(false));
        assertTrue("the free spin is held", game().players[0].finished);
        assertFalse("the wedge leaves the wheel", game().wheelView.showLabels);
    }

    @Test
    public void d_mysteryWedgePaysAThousandPerLetterWhenTaken() throws Exception {
        // Cleared because the free spin of the previous test set it.
        game().players[0].finished = false;
        spin('6');
        GameTest.waitForState(6);
        byte letter = GameTest.letterOnBoard(false);
        int before = game().players[0].score;
        GameTest.call(letter);
        GameTest.waitForState(11);
        // Mystery pays 1000 per copy, so two copies show Take 2000.
        assertEquals("Take " + GameTest.count(letter) * 1000, game().messageView.text);
        // FIRE waits until both timers stop, so the press lands on the offer.
        GameHarness.waitUntil("the offer", () -> !game().letterTimer.running && !game().pauseTimer.running);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitUntil("the pay", () -> game().players[0].score == before + GameTest.count(letter) * 1000);
    }

    @Test
    public void e_jackpotWedgeIsHeldUntilTheSolve() throws Exception {
        spin('5');
        GameTest.waitForState(6);
        byte letter = GameTest.letterOnBoard(false);
        // With no unused consonant left, letterOnBoard returns 0 and the test ends unchecked.
        if (letter == 0) {
            return;
        }
        GameTest.call(letter);
        assertTrue(game().players[0].flagged);
    }

    @Test
    public void f_aSavedGameRestoresItself() throws Exception {
        GameHarness.waitUntil("a choice of action", () -> game().state == 2 || game().state == 11);
        // Distinct values are saved, then overwritten with others, so each check after restoreGame
        // proves its field came back from the record.
        game().timeLimit = 7250;
        game().prize = 12300;
        byte[] avatar = {game().players[1].avatar.hair, game().players[1].avatar.skin, game().players[1].avatar.clothes};
        boolean[] used = game().boardView.usedLetters.clone();
        int score = game().players[0].score;
        int lives = game().players[0].difficulty;
        app.saveManager.selectSave(game().gameMode);

        game().players[0].score = 0;
        game().players[0].difficulty = 1;
        game().timeLimit = 0;
        game().prize = 0;
        game().gameMode = 0;
        app.saveManager.openSave(0);
        synchronized (game()) {
            game().restoreGame(app.saveManager.current, false);
        }
        assertEquals(3, game().gameMode);
        assertTrue(game().survivalMode);
        assertEquals(score, game().players[0].score);
        assertEquals(lives, game().players[0].difficulty);
        assertEquals("the jackpot", 7250, game().timeLimit);
        assertEquals("the challenge prize", 12300, game().prize);
        assertArrayEquals(used, game().boardView.usedLetters);
        assertArrayEquals(avatar, new byte[] {game().players[1].avatar.hair, game().players[1].avatar.skin, game().players[1].avatar.clothes});
        assertEquals("A", game().players[0].label);
    }

    @Test
    public void g_badgeLaddersAwardEachTierOnce() throws Exception {
        BadgeStore badges = SaveManager.badges;
        badges.reset();
        for (int game = 1; game <= 5; game++) {
            badges.incrementCounter(0, 0);
            // After reset, only the fifth game played earns the first tier. A sixth finds it
            // earned already and gets 0.
            assertEquals(game == 5 ? 1 : 0, badges.awardBadges(0, 1, 0));
        }
        badges.incrementCounter(0, 0);
        assertEquals("a tier is awarded once", 0, badges.awardBadges(0, 1, 0));
        // 60000 in winnings passes three tiers at once; a repeat awards none.
        assertEquals("all three winnings tiers", 3, badges.awardBadges(0, 12, 60000));
        assertEquals(0, badges.awardBadges(0, 12, 60000));
        assertEquals(1, badges.awardBadges(2, 30, 0));
        assertTrue(new BadgeStore().earned[30]);
        badges.incrementCounter(1, 4);
        // Classic counter 4 is raised but no badge follows. Counter 8 then earns the first classic
        // win.
        assertEquals("a classic accuracy bonus is not a classic win", 0, badges.awardBadges(1, 20, 0));
        badges.incrementCounter(0, 8);
        assertEquals("the first classic win", 1, badges.awardBadges(1, 20, 0));
    }

    /**
     * The consonant a computer player calls when the first row of the board holds the word, blanks
     * '%', with the shown letters revealed and all but the unused ones called. Every draw is at its
     * top, so a letter scores its weight less 15 and rare ones score nothing.
     */
    static byte consonantFor(String shown, String unused, String word) {
        PuzzleScreen screen = new PuzzleScreen(app);
        String blank = "%%%%%%%%%%%%%%";
        // Four 14-cell rows separated by spaces: MAMBA becomes MAMBA followed by nine '%', then
        // three rows of '%'.
        String board = (word + blank).substring(0, 14) + " " + blank + " " + blank + " " + blank;
        screen.puzzle = new LevelTable("Thing", board.getBytes());
        for (int c = 0; c < 26; c++) {
            // Every letter counts as used unless it appears in unused.
            screen.usedLetters[c] = unused.indexOf('A' + c) < 0;
        }
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 14; c++) {
                // A cell is flagged as shown when its letter appears in shown.
                screen.puzzle.flagged[r][c] = shown.indexOf(screen.puzzle.cells[r][c]) >= 0;
            }
        }
        PuzzleSolver player = new PuzzleSolver();
        player.size = 6;
        return player.pickLetter(screen, (byte) 2);
    }

    @Test
    public void h_computerPlayersCallAnUnusedConsonantOnAnyBoard() throws Exception {
        java.util.Random chance = RandomMath.random;
        // Every nextInt() call returns 4. The finally restores the shared generator, so later code
        // draws normally.
        RandomMath.random = new java.util.Random() {
            public int nextInt() {
                return 4;
            }
        };
        try {
            assertEquals("a prefix that ends the row", 'N', consonantFor("U", "LN", "%%%%%%%%%%%%UN"));
            assertEquals("no consonant scores, and A is called", 'B', consonantFor("A", "BM", "MAMBA"));
        } finally {
            RandomMath.random = chance;
        }
    }
}
