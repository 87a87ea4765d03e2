/*
 * Tests the menus of one MIDlet booted once. The tests run in name order, so the first meets the
 * first-start language menu and later ones back out to the main menu. Each presses keys through
 * GameHarness and checks the menu's state number, its items and the record stores. Several change
 * a value in memory, then reload it to prove it was saved.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu jobs, run in order on one game started fresh in MicroEmulator. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static WoFApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = GameHarness.boot("/game.jad");
    }

    static void toMainMenu() throws Exception {
        // Up to four SOFT_RIGHT presses back out. A menu nested deeper fails the check.
        for (int i = 0; i < 4 && GameHarness.menu().state != 0; i++) {
            GameHarness.press(GameHarness.SOFT_RIGHT);
        }
        assertEquals(0, GameHarness.menu().state);
    }

    @Test
    public void a_firstStartAsksTheLanguageThenShowsTheMainMenu() throws Exception {
        assertEquals(29, GameHarness.menu().state);
        assertNull("no way back before a language is chosen", GameHarness.menu().helpText);
        GameHarness.choose("English");
        assertEquals(0, GameHarness.menu().state);
        assertTrue(WoFApp.languageChosen);
        assertEquals("Play", GameHarness.menu().items[0]);
    }

    @Test
    public void b_statisticsShowsItsFourPages() throws Exception {
        toMainMenu();
        // Puts 1200 into counter 0 of group 1, giving the pages a known figure: it shows as Total
        // and as Survival winnings.
        SaveManager.statistics.addToCounter(1, 0, 1200);
        GameHarness.choose("Awards");
        GameHarness.choose("Statistics");
        GameHarness.choose("Overall");
        assertEquals(13, GameHarness.menu().state);
        assertTrue(GameHarness.menu().items[0], GameHarness.menu().items[0].startsWith("Total winnings: 1200\n"));
        String[] pages = {"Overall", "Survival winnings: 1200", "Classic winnings: 0", "Challenge winnings: 0"};
        // Each page goes back with SOFT_RIGHT to the list in state 12, then DOWN is pressed page
        // times. Page 2 takes two DOWNs and opens state 15.
        for (int page = 1; page < 4; page++) {
            GameHarness.press(GameHarness.SOFT_RIGHT);
            assertEquals(12, GameHarness.menu().state);
            for (int i = 0; i < page; i++) {
                GameHarness.press(GameHarness.DOWN);
            }
            GameHarness.press(GameHarness.FIRE);
            assertEquals(13 + page, GameHarness.menu().state);
            assertTrue(GameHarness.menu().items[0], GameHarness.menu().items[0].startsWith(pages[page]));
        }
    }

    @Test
    public void c_badgeAndTrophyViewersMoveWithTheArrows() throws Exception {
        toMainMenu();
        GameHarness.choose("Awards");
        GameHarness.choose("Badges");
        GameHarness.choose("Classic");
        assertEquals(3, app.screen.phase);
        ReelView viewer = app.screen.overlay;
        assertEquals(1, GameHarness.read(viewer, "level"));
        GameHarness.press(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.DOWN);
        assertEquals(1, GameHarness.read(viewer, "index"));
        assertEquals("the first badge of the classic second row", 15 + 5, GameHarness.read(viewer, "offset"));
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(0, app.screen.phase);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.choose("Trophies");
        assertEquals(4, app.screen.phase);
        GameHarness.press(GameHarness.DOWN, GameHarness.DOWN, GameHarness.RIGHT);
        assertEquals(7, GameHarness.read(app.screen.overlay, "offset"));
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(0, app.screen.phase);
    }

    @Test
    public void d_soundSettingTogglesAndIsSaved() throws Exception {
        toMainMenu();
        GameHarness.choose("Settings");
        GameHarness.choose("Sound: On");
        assertFalse(app.audio.soundOn);
        assertEquals("Sound: Off", GameHarness.menu().items[2]);
        // Sound is forced back on in memory before load, so off afterwards can only come from the
        // stored record.
        app.audio.soundOn = true;
        app.saveManager.load();
        assertFalse("read back from the settings record", app.audio.soundOn);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(app.audio.soundOn);
        assertEquals("Sound: On", GameHarness.menu().items[2]);
    }

    @Test
    public void e_resetAllDataAfterItsConfirmation() throws Exception {
        toMainMenu();
        SaveManager.badges.award(3);
        SaveManager.trophies.unlock(2);
        GameHarness.choose("Settings");
        GameHarness.choose("Reset All Data");
        assertEquals(9, GameHarness.menu().state);
        // A fresh BadgeStore reads the stored record. Badge 3 is still earned before the
        // confirming FIRE; after it, both the shared and the fresh stores read empty.
        assertTrue(new BadgeStore().earned[3]);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(10, GameHarness.menu().state);
        assertFalse(SaveManager.badges.earned[3]);
        assertFalse(new BadgeStore().earned[3]);
        assertFalse(new TrophyManager(SaveManager.badges).unlocked[2]);
        assertEquals(0, new PerformanceStore(app).firstCounters[0]);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(8, GameHarness.menu().state);
    }

    @Test
    public void f_helpPagesAndAboutWithTheVersion() throws Exception {
        toMainMenu();
        GameHarness.choose("Help");
        GameHarness.choose("The Wheel");
        assertEquals(20, GameHarness.menu().state);
        assertTrue(GameHarness.menu().items[0].startsWith("Bankrupt"));
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(18, GameHarness.menu().state);
        toMainMenu();
        GameHarness.choose("About");
        assertEquals(22, GameHarness.menu().state);
        assertTrue(GameHarness.menu().items[0], GameHarness.menu().items[0].startsWith("Version 1.0.0\n"));
    }

    @Test
    public void g_settingsSurviveARestartOfTheStores() throws Exception {
        toMainMenu();
        SaveManager.badges.incrementCounter(0, 7);
        SaveManager.trophies.unlock(5);
        assertEquals(1, new BadgeStore().counters[7]);
        assertTrue(new TrophyManager(SaveManager.badges).unlocked[5]);
        String[] stores = RecordStore.listRecordStores();
        // The settings store must exist in the emulator's in-memory RMS.
        assertTrue(java.util.Arrays.asList(stores).contains("WoFSettings"));
        WoFApp.languageChosen = false;
        app.saveManager.load();
        assertTrue("the language choice is kept", WoFApp.languageChosen);
    }

    @Test
    public void z_exitAsksForConfirmation() throws Exception {
        toMainMenu();
        GameHarness.choose("Exit");
        assertEquals(26, GameHarness.menu().state);
        // With No preselected, the first FIRE returns to the main menu. UP then FIRE picks Yes and
        // stops the screen, which is why this test is named to run last.
        assertEquals("No is preselected", 1, GameHarness.menu().selected);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(0, GameHarness.menu().state);
        GameHarness.choose("Exit");
        GameHarness.press(GameHarness.UP, GameHarness.FIRE);
        assertTrue(app.screen.stopped);
    }
}
