/*
 * Captures a game in progress as a plain snapshot and converts it to and from a single 360-byte
 * record in a named record store. The first constructor copies scores, per-player settings,
 * avatars for players 1 and 2, used letters and the 4x14 board flags from a live GameScreen, and
 * save then writes them field by field. The second constructor reads a store back in exactly the
 * same field order, so a field added to one must be added at the same position in the other.
 */
import javax.microedition.rms.RecordStore;

public final class GameState {
  /**
   * Per-player arrays are indexed 0 to 2 and mirror the matching fields of screen.players.
   */
  int[] totals = new int[3];
  int[] roundScores = new int[3];
  int[] points = new int[3];
  byte[] difficulties = new byte[3];
  byte[] risks = new byte[3];
  byte[] levels = new byte[3];
  byte[] sizes = new byte[3];
  byte[] tempos = new byte[3];
  boolean[] flagged = new boolean[3];
  boolean[] finished = new boolean[3];
  String[] labels = new String[3];
  int player1Hair;
  int player2Hair;
  int player1Skin;
  int player2Skin;
  int player1Clothes;
  int player2Clothes;
  boolean[] usedLetters = new boolean[26];
  int prize;
  int setIndex;
  int puzzleIndex;
  int timeLimit;
  byte playerCount;
  boolean hasInput;
  boolean wordDone;
  boolean bonusShown;
  /**
   * The screen constructor does not set this, so it stays false there; it is still written and
   * read at its fixed position.
   */
  boolean tickTockBonusRound;
  boolean survivalMode;
  boolean showLabels;
  byte hintCounter;
  byte gameMode;
  byte roundNumber;
  byte playerIndex;
  byte state;
  byte saveSlot;
  /**
   * Milliseconds spent in state 8 at snapshot time, otherwise zero; it is stored as an int.
   */
  long solveMillis;
  /**
   * Board flags of 4 rows by 14 cells; revealed copies the puzzle's revealed grid and shown copies
   * its flagged grid.
   */
  boolean[][] revealed = new boolean[4][14];
  boolean[][] shown = new boolean[4][14];
  byte cursorDir;

  /**
   * Takes a snapshot of the live game; players 1 and 2 supply the avatars of the two computer
   * players.
   */
  public GameState(GameScreen screen) {
    int row;
    int col;
    for (row = 0; row < 3; row++) {
      this.totals[row] = screen.players[row].total;
      this.roundScores[row] = screen.players[row].score;
      this.points[row] = screen.players[row].points;
      this.difficulties[row] = screen.players[row].difficulty;
      this.risks[row] = screen.players[row].risk;
      this.levels[row] = screen.players[row].level;
      this.sizes[row] = screen.players[row].size;
      this.tempos[row] = screen.players[row].tempo;
      this.flagged[row] = screen.players[row].flagged;
      this.finished[row] = screen.players[row].finished;
      this.labels[row] = screen.players[row].label;
    }
    // Copied element by element, so the snapshot holds its own values rather than the board view's
    // array.
    for (col = 0; col < 26; col++) {
      this.usedLetters[col] = screen.boardView.usedLetters[col];
    }
    this.setIndex = screen.boardView.setIndex;
    this.puzzleIndex = screen.boardView.puzzleIndex;
    this.survivalMode = screen.survivalMode;
    this.saveSlot = screen.app.saveSlot;
    this.hintCounter = screen.hintCounter;
    this.gameMode = screen.gameMode;
    this.roundNumber = screen.roundNumber;
    this.playerIndex = screen.playerIndex;
    this.prize = screen.prize;
    this.playerCount = screen.playerCount;
    this.hasInput = screen.hasInput;
    this.wordDone = screen.wordDone;
    this.bonusShown = screen.bonusShown;
    this.timeLimit = screen.timeLimit;
    this.state = screen.state;
    this.cursorDir = screen.cursorDir;
    this.showLabels = screen.wheelView.showLabels;
    this.player1Hair = screen.players[1].avatar.hair;
    this.player1Skin = screen.players[1].avatar.skin;
    this.player1Clothes = screen.players[1].avatar.clothes;
    this.player2Hair = screen.players[2].avatar.hair;
    this.player2Skin = screen.players[2].avatar.skin;
    this.player2Clothes = screen.players[2].avatar.clothes;
    for (row = 0; row < 4; row++) {
      for (col = 0; col < 14; col++) {
        this.revealed[row][col] = screen.boardView.puzzle.revealed[row][col];
        this.shown[row][col] = screen.boardView.puzzle.flagged[row][col];
      }
    }
    if (screen.state == 8) {
      // Stores the elapsed time only during state 8 (solving); save() truncates it to an int.
      this.solveMillis = System.currentTimeMillis() - screen.startMillis;
    } else {
      this.solveMillis = 0L;
    }
  }

  /**
   * Reads record 1 of an existing store; opening without create makes a missing store throw, and
   * the catch then leaves every field at its default, labels included as null. Ints advance the
   * offset by 4 and every other field by 1.
   */
  public GameState(String storeName) {
    int offset = 0;
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(storeName, false);
      byte[] data = store.getRecord(1);
      for (int i = 0; i < 3; i++) {
        this.totals[i] = SaveManager.readInt(data, offset);
        offset += 4;
        this.roundScores[i] = SaveManager.readInt(data, offset);
        offset += 4;
        this.points[i] = SaveManager.readInt(data, offset);
        offset += 4;
        this.flagged[i] = SaveManager.readBool(data, offset++);
        this.finished[i] = SaveManager.readBool(data, offset++);
        this.difficulties[i] = SaveManager.readByte(data, offset++);
        this.risks[i] = SaveManager.readByte(data, offset++);
        this.levels[i] = SaveManager.readByte(data, offset++);
        this.sizes[i] = SaveManager.readByte(data, offset++);
        this.tempos[i] = SaveManager.readByte(data, offset++);
        // A label is stored as a one-byte length followed by one byte per character, each widened
        // back to a char.
        byte nameLen = SaveManager.readByte(data, offset++);
        this.labels[i] = "";
        for (int j = 0; j < nameLen; j++) {
          StringBuffer sb = new StringBuffer();
          this.labels[i] = sb.append(this.labels[i])
              .append((char) SaveManager.readByte(data, offset++)).toString();
        }
        // Runs inside the loop, so after every player's label is read slot 0 is set to
        // WoFApp.bonusText; the label stored for player 0 is consumed but not kept.
        this.labels[0] = WoFApp.bonusText;
      }
      for (int i = 0; i < 26; i++) {
        this.usedLetters[i] = SaveManager.readBool(data, offset++);
      }
      this.state = SaveManager.readByte(data, offset++);
      this.timeLimit = SaveManager.readInt(data, offset);
      offset += 4;
      this.puzzleIndex = SaveManager.readInt(data, offset);
      offset += 4;
      this.setIndex = SaveManager.readInt(data, offset);
      offset += 4;
      this.prize = SaveManager.readInt(data, offset);
      offset += 4;
      this.hasInput = SaveManager.readBool(data, offset++);
      this.wordDone = SaveManager.readBool(data, offset++);
      this.bonusShown = SaveManager.readBool(data, offset++);
      this.tickTockBonusRound = SaveManager.readBool(data, offset++);
      this.hintCounter = SaveManager.readByte(data, offset++);
      this.gameMode = SaveManager.readByte(data, offset++);
      this.roundNumber = SaveManager.readByte(data, offset++);
      this.playerIndex = SaveManager.readByte(data, offset++);
      this.survivalMode = SaveManager.readBool(data, offset++);
      this.saveSlot = SaveManager.readByte(data, offset++);
      this.playerCount = SaveManager.readByte(data, offset++);
      this.cursorDir = SaveManager.readByte(data, offset++);
      this.showLabels = SaveManager.readBool(data, offset++);
      this.player1Hair = SaveManager.readInt(data, offset);
      offset += 4;
      this.player1Skin = SaveManager.readInt(data, offset);
      offset += 4;
      this.player1Clothes = SaveManager.readInt(data, offset);
      offset += 4;
      this.player2Hair = SaveManager.readInt(data, offset);
      offset += 4;
      this.player2Skin = SaveManager.readInt(data, offset);
      offset += 4;
      this.player2Clothes = SaveManager.readInt(data, offset);
      offset += 4;
      for (int r = 0; r < 4; r++) {
        for (int c = 0; c < 14; c++) {
          this.revealed[r][c] = SaveManager.readBool(data, offset++);
          this.shown[r][c] = SaveManager.readBool(data, offset++);
        }
      }
      // The int read here is widened into the long field, reversing the cast in save.
      this.solveMillis = SaveManager.readInt(data, offset);
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /**
   * The fixed-width fields total 256 bytes: 20 per player before the label characters, 56 for
   * letters, state and flags, 24 for avatars, 112 for the board and 4 for the timer. The 360-byte
   * buffer therefore leaves 104 bytes for the characters of all three labels combined. Returns
   * true on both the success and the exception path.
   */
  public final boolean save(String storeName) {
    int offset = 0;
    RecordStore store = null;
    byte[] data = new byte[360];
    try {
      store = RecordStore.openRecordStore(storeName, true);
      for (int i = 0; i < 3; i++) {
        SaveManager.writeInt(data, offset, this.totals[i]);
        offset += 4;
        SaveManager.writeInt(data, offset, this.roundScores[i]);
        offset += 4;
        SaveManager.writeInt(data, offset, this.points[i]);
        offset += 4;
        SaveManager.writeBool(data, offset++, this.flagged[i]);
        SaveManager.writeBool(data, offset++, this.finished[i]);
        SaveManager.writeByte(data, offset++, this.difficulties[i]);
        SaveManager.writeByte(data, offset++, this.risks[i]);
        SaveManager.writeByte(data, offset++, this.levels[i]);
        SaveManager.writeByte(data, offset++, this.sizes[i]);
        SaveManager.writeByte(data, offset++, this.tempos[i]);
        // Length and characters are narrowed to one byte each, so only the low 8 bits of each char
        // are kept and a label needs fewer than 128 characters for its length to stay positive.
        SaveManager.writeByte(data, offset++, (byte) this.labels[i].length());
        for (int j = 0; j < this.labels[i].length(); j++) {
          SaveManager.writeByte(data, offset++, (byte) this.labels[i].charAt(j));
        }
      }
      for (int i = 0; i < 26; i++) {
        SaveManager.writeBool(data, offset++, this.usedLetters[i]);
      }
      SaveManager.writeByte(data, offset++, this.state);
      SaveManager.writeInt(data, offset, this.timeLimit);
      offset += 4;
      SaveManager.writeInt(data, offset, this.puzzleIndex);
      offset += 4;
      SaveManager.writeInt(data, offset, this.setIndex);
      offset += 4;
      SaveManager.writeInt(data, offset, this.prize);
      offset += 4;
      SaveManager.writeBool(data, offset++, this.hasInput);
      SaveManager.writeBool(data, offset++, this.wordDone);
      SaveManager.writeBool(data, offset++, this.bonusShown);
      SaveManager.writeBool(data, offset++, this.tickTockBonusRound);
      SaveManager.writeByte(data, offset++, this.hintCounter);
      SaveManager.writeByte(data, offset++, this.gameMode);
      SaveManager.writeByte(data, offset++, this.roundNumber);
      SaveManager.writeByte(data, offset++, this.playerIndex);
      SaveManager.writeBool(data, offset++, this.survivalMode);
      SaveManager.writeByte(data, offset++, this.saveSlot);
      SaveManager.writeByte(data, offset++, this.playerCount);
      SaveManager.writeByte(data, offset++, this.cursorDir);
      SaveManager.writeBool(data, offset++, this.showLabels);
      SaveManager.writeInt(data, offset, this.player1Hair);
      offset += 4;
      SaveManager.writeInt(data, offset, this.player1Skin);
      offset += 4;
      SaveManager.writeInt(data, offset, this.player1Clothes);
      offset += 4;
      SaveManager.writeInt(data, offset, this.player2Hair);
      offset += 4;
      SaveManager.writeInt(data, offset, this.player2Skin);
      offset += 4;
      SaveManager.writeInt(data, offset, this.player2Clothes);
      offset += 4;
      for (int r = 0; r < 4; r++) {
        for (int c = 0; c < 14; c++) {
          SaveManager.writeBool(data, offset++, this.revealed[r][c]);
          SaveManager.writeBool(data, offset++, this.shown[r][c]);
        }
      }
      // The int cast keeps the low 32 bits, which covers elapsed times up to about 24 days.
      SaveManager.writeInt(data, offset, (int) this.solveMillis);
      try {
        // Overwrites record 1 if it exists; otherwise setRecord throws and addRecord creates the
        // first record, which gets id 1 in a new store.
        store.setRecord(1, data, 0, data.length);
      } catch (Exception e) {
        try {
          store.addRecord(data, 0, data.length);
        } catch (Exception ignored) {
        }
      }
      store.closeRecordStore();
      return true;
    } catch (Exception e) {
      return true;
    }
  }
}
