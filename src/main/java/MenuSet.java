/**
 * Holds four LevelTable references taken from the first four slots of the given array.
 */
public final class MenuSet {
    public MenuSet(int mode, int id, LevelTable[] levels) {
        for (int i = 0; i < 4; i++) {
            this.items[i] = levels[i];
        }
    }
    LevelTable[] items = new LevelTable[4];
}
