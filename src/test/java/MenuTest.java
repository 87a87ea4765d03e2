import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.boot("/game.jad");
    }

    @Test
    public void firstStartShowsTheLanguageMenu() throws Exception {
        assertEquals(29, GameHarness.menu().state);
    }
}
