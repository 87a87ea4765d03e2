/*
 * Boots a fresh game, picks German at the first start, then French from the options. After each
 * choice it waits until the language code, the first menu item and phase 0 show the restarted
 * game, then checks puzzles, strings and badge headers.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Choosing a language restarts the game in it: menus, messages and puzzles. */
public class LanguageTest {
    static void waitForRestartIn(final String language, final String play) throws Exception {
        GameHarness.waitUntil("the game in " + language, () -> language.equals(WoFApp.getLanguage())
                && GameHarness.app.screen.phase == 0 && play.equals(GameHarness.menu().items[0]));
    }

    @Test
    public void languageChosenAtFirstStartAndFromSettings() throws Exception {
        WoFApp app = GameHarness.boot("/game.jad");
        GameHarness.choose("Deutsch");
        waitForRestartIn("de", "Spielen");
        assertEquals("German has its own puzzle count", 36, WoFApp.puzzleSetCounts[WoFApp.puzzleBank]);
        assertEquals("REDENSART", app.loadDialog(0).items[0].name);
        assertEquals("Bonusrunde", Localizer.strings[4]);

        GameHarness.choose("Optionen");
        GameHarness.choose("Sprache");
        assertEquals(29, GameHarness.menu().state);
        GameHarness.choose("Fran\u00e7ais");
        assertEquals("the confirmation", 30, GameHarness.menu().state);
        GameHarness.press(GameHarness.FIRE);
        waitForRestartIn("fr", "Jouer");
        assertEquals("EXPRESSION", app.loadDialog(0).items[0].name);
        assertEquals("Tour gratuit", Localizer.strings[22]);
        assertEquals("Parties jou\u00e9es", SaveManager.badges.headers[0]);
        // Language 0 is set before load, so fr afterwards can only come from the stored settings.
        Locale.setLanguage(0);
        app.saveManager.load();
        assertEquals("the stored choice", "fr", WoFApp.getLanguage());
    }
}
