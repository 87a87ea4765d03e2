import static org.junit.Assert.*;

import org.junit.Test;

/** A JAD that sets More-Games adds the main menu entry; the value true shows state 27. */
public class MoreGamesTest {
    @Test
    public void moreGamesEntryShowsItsPage() throws Exception {
        GameHarness.boot("/moregames.jad");
        // With this JAD the first menu is the main menu, not the language menu.
        assertEquals("no language menu first", 0, GameHarness.menu().state);
        assertEquals(7, GameHarness.menu().items.length);
        GameHarness.choose("Plus de jeux");
        assertEquals(27, GameHarness.menu().state);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(0, GameHarness.menu().state);
    }
}
