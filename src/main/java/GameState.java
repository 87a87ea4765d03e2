import javax.microedition.rms.RecordStore;

public final class GameState {
  int[] scores = new int[3];
  int[] speedRound = new int[3];
  int[] previousRound = new int[3];
  byte[] doubleDipTurns = new byte[3];
  byte[] doubleDipPenalty = new byte[3];
  byte[] loseATurn = new byte[3];
  byte[] optionCounter = new byte[3];
  byte[] mainActivation = new byte[3];
  boolean[] doubleDipActivation = new boolean[3];
  boolean[] playerEnabled = new boolean[3];
  String[] potentialNames = new String[3];
  int bonusRoundSpinCose;
  int bonusRoundTimer0;
  int bonusRoundWheelPlace;
  int bonusRoundTimer1;
  int bonusRoundTickTock;
  int bonusRoundTimer2;
  boolean[] usedLetters = new boolean[26];
  int freeSpinValue;
  int speedRoundCurrentTotal;
  int speedRoundPreviousRoundCurrentTotal;
  int speedRoundjackpot;
  byte freeSpinLoseATurn;
  boolean bonusRoundSprctlDoFirst;
  boolean bonusRoundVisible;
  boolean bonusRoundPlayed;
  boolean tickTockBonusRound;
  boolean usedBonusRoundMystery;
  boolean timer5Sec;
  byte difficulty;
  byte freeSpinMainActivation;
  byte freeSpinDrawn_N;
  byte freeSpinWheelSpin;
  byte nextRound;
  byte level;
  long speedRoundTimer;
  boolean[][] speedRoundGuagePuzzle = new boolean[4][14];
  boolean[][] speedRoundOptionPressed = new boolean[4][14];
  byte phase;

  /**
   * Takes a snapshot of the live game; players 1 and 2 supply the AI fields stored under the
   * bonusRound names.
   */
  public GameState(GameScreen screen) {
    int row;
    int col;
    for (row = 0; row < 3; row++) {
      this.scores[row] = screen.players[row].counters;
      this.speedRound[row] = screen.players[row].score;
      this.previousRound[row] = screen.players[row].points;
      this.doubleDipTurns[row] = screen.players[row].difficulty;
      this.doubleDipPenalty[row] = screen.players[row].risk;
      this.loseATurn[row] = screen.players[row].level;
      this.optionCounter[row] = screen.players[row].size;
      this.mainActivation[row] = screen.players[row].tempo;
      this.doubleDipActivation[row] = screen.players[row].flagged;
      this.playerEnabled[row] = screen.players[row].finished;
      this.potentialNames[row] = screen.players[row].label;
    }
    for (col = 0; col < 26; col++) {
      this.usedLetters[col] = screen.boardView.usedLetters[col];
    }
    this.speedRoundCurrentTotal = screen.boardView.setIndex;
    this.speedRoundPreviousRoundCurrentTotal = screen.boardView.puzzleIndex;
    this.usedBonusRoundMystery = screen.survivalMode;
    this.level = screen.app.saveSlot;
    this.difficulty = screen.hintCounter;
    this.freeSpinMainActivation = screen.gameMode;
    this.freeSpinDrawn_N = screen.roundNumber;
    this.freeSpinWheelSpin = screen.playerIndex;
    this.freeSpinValue = screen.prize;
    this.freeSpinLoseATurn = screen.playerCount;
    this.bonusRoundSprctlDoFirst = screen.hasInput;
    this.bonusRoundVisible = screen.wordDone;
    this.bonusRoundPlayed = screen.bonusShown;
    this.speedRoundjackpot = screen.timeLimit;
    this.nextRound = screen.state;
    this.phase = screen.cursorDir;
    this.timer5Sec = screen.hudView.showLabels;
    this.bonusRoundSpinCose = screen.players[1].state.row;
    this.bonusRoundWheelPlace = screen.players[1].state.column;
    this.bonusRoundTickTock = screen.players[1].state.kind;
    this.bonusRoundTimer0 = screen.players[2].state.row;
    this.bonusRoundTimer1 = screen.players[2].state.column;
    this.bonusRoundTimer2 = screen.players[2].state.kind;
    for (row = 0; row < 4; row++) {
      for (col = 0; col < 14; col++) {
        this.speedRoundGuagePuzzle[row][col] = screen.boardView.puzzle.revealed[row][col];
        this.speedRoundOptionPressed[row][col] = screen.boardView.puzzle.flagged[row][col];
      }
    }
    if (screen.state == 8) {
      // Stores the elapsed time only during round 8; save() truncates it to an int.
      this.speedRoundTimer = System.currentTimeMillis() - screen.startMillis;
    } else {
      this.speedRoundTimer = 0L;
    }
  }

  /**
   * Field order here must match save() byte for byte. Any failure leaves the remaining fields at
   * their Java defaults.
   */
  public GameState(String storeName) {
    int offset = 0;
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(storeName, false);
      byte[] data = store.getRecord(1);
      for (int i = 0; i < 3; i++) {
        this.scores[i] = SaveManager.readInt(data, offset);
        offset += 4;
        this.speedRound[i] = SaveManager.readInt(data, offset);
        offset += 4;
        this.previousRound[i] = SaveManager.readInt(data, offset);
        offset += 4;
        this.doubleDipActivation[i] = SaveManager.readBool(data, offset++);
        this.playerEnabled[i] = SaveManager.readBool(data, offset++);
        this.doubleDipTurns[i] = SaveManager.readByte(data, offset++);
        this.doubleDipPenalty[i] = SaveManager.readByte(data, offset++);
        this.loseATurn[i] = SaveManager.readByte(data, offset++);
        this.optionCounter[i] = SaveManager.readByte(data, offset++);
        this.mainActivation[i] = SaveManager.readByte(data, offset++);
        // Each name is a length byte followed by one byte per char; a negative length reads as an
        // empty name.
        byte nameLen = SaveManager.readByte(data, offset++);
        this.potentialNames[i] = "";
        for (int j = 0; j < nameLen; j++) {
          StringBuffer sb = new StringBuffer();
          this.potentialNames[i] = sb.append(this.potentialNames[i])
              .append((char) SaveManager.readByte(data, offset++)).toString();
        }
        // Runs on every pass, so slot 0 always ends up holding WoFApp.bonusText rather than the
        // saved name.
        this.potentialNames[0] = WoFApp.bonusText;
      }
      for (int i = 0; i < 26; i++) {
        this.usedLetters[i] = SaveManager.readBool(data, offset++);
      }
      this.nextRound = SaveManager.readByte(data, offset++);
      this.speedRoundjackpot = SaveManager.readInt(data, offset);
      offset += 4;
      this.speedRoundPreviousRoundCurrentTotal = SaveManager.readInt(data, offset);
      offset += 4;
      this.speedRoundCurrentTotal = SaveManager.readInt(data, offset);
      offset += 4;
      this.freeSpinValue = SaveManager.readInt(data, offset);
      offset += 4;
      this.bonusRoundSprctlDoFirst = SaveManager.readBool(data, offset++);
      this.bonusRoundVisible = SaveManager.readBool(data, offset++);
      this.bonusRoundPlayed = SaveManager.readBool(data, offset++);
      this.tickTockBonusRound = SaveManager.readBool(data, offset++);
      this.difficulty = SaveManager.readByte(data, offset++);
      this.freeSpinMainActivation = SaveManager.readByte(data, offset++);
      this.freeSpinDrawn_N = SaveManager.readByte(data, offset++);
      this.freeSpinWheelSpin = SaveManager.readByte(data, offset++);
      this.usedBonusRoundMystery = SaveManager.readBool(data, offset++);
      this.level = SaveManager.readByte(data, offset++);
      this.freeSpinLoseATurn = SaveManager.readByte(data, offset++);
      this.phase = SaveManager.readByte(data, offset++);
      this.timer5Sec = SaveManager.readBool(data, offset++);
      this.bonusRoundSpinCose = SaveManager.readInt(data, offset);
      offset += 4;
      this.bonusRoundWheelPlace = SaveManager.readInt(data, offset);
      offset += 4;
      this.bonusRoundTickTock = SaveManager.readInt(data, offset);
      offset += 4;
      this.bonusRoundTimer0 = SaveManager.readInt(data, offset);
      offset += 4;
      this.bonusRoundTimer1 = SaveManager.readInt(data, offset);
      offset += 4;
      this.bonusRoundTimer2 = SaveManager.readInt(data, offset);
      offset += 4;
      for (int r = 0; r < 4; r++) {
        for (int c = 0; c < 14; c++) {
          this.speedRoundGuagePuzzle[r][c] = SaveManager.readBool(data, offset++);
          this.speedRoundOptionPressed[r][c] = SaveManager.readBool(data, offset++);
        }
      }
      // Reads back only the low 32 bits that save() wrote.
      this.speedRoundTimer = SaveManager.readInt(data, offset);
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  /**
   * Returns true even when opening or writing the store fails.
   */
  public final boolean save(String storeName) {
    int offset = 0;
    RecordStore store = null;
    // The fixed layout uses 3*(12+8+n) + 26 + 1 + 16 + 13 + 24 + 112 + 4 bytes, which is 256 plus
    // the name lengths; names longer than 104 chars in total overflow the buffer and skip the
    // write.
    byte[] data = new byte[360];
    try {
      store = RecordStore.openRecordStore(storeName, true);
      for (int i = 0; i < 3; i++) {
        SaveManager.writeInt(data, offset, this.scores[i]);
        offset += 4;
        SaveManager.writeInt(data, offset, this.speedRound[i]);
        offset += 4;
        SaveManager.writeInt(data, offset, this.previousRound[i]);
        offset += 4;
        SaveManager.writeBool(data, offset++, this.doubleDipActivation[i]);
        SaveManager.writeBool(data, offset++, this.playerEnabled[i]);
        SaveManager.writeByte(data, offset++, this.doubleDipTurns[i]);
        SaveManager.writeByte(data, offset++, this.doubleDipPenalty[i]);
        SaveManager.writeByte(data, offset++, this.loseATurn[i]);
        SaveManager.writeByte(data, offset++, this.optionCounter[i]);
        SaveManager.writeByte(data, offset++, this.mainActivation[i]);
        SaveManager.writeByte(data, offset++, (byte) this.potentialNames[i].length());
        for (int j = 0; j < this.potentialNames[i].length(); j++) {
          // Casting to byte keeps only the low 8 bits of each char, so non-Latin-1 names do not
          // round-trip.
          SaveManager.writeByte(data, offset++, (byte) this.potentialNames[i].charAt(j));
        }
      }
      for (int i = 0; i < 26; i++) {
        SaveManager.writeBool(data, offset++, this.usedLetters[i]);
      }
      SaveManager.writeByte(data, offset++, this.nextRound);
      SaveManager.writeInt(data, offset, this.speedRoundjackpot);
      offset += 4;
      SaveManager.writeInt(data, offset, this.speedRoundPreviousRoundCurrentTotal);
      offset += 4;
      SaveManager.writeInt(data, offset, this.speedRoundCurrentTotal);
      offset += 4;
      SaveManager.writeInt(data, offset, this.freeSpinValue);
      offset += 4;
      SaveManager.writeBool(data, offset++, this.bonusRoundSprctlDoFirst);
      SaveManager.writeBool(data, offset++, this.bonusRoundVisible);
      SaveManager.writeBool(data, offset++, this.bonusRoundPlayed);
      SaveManager.writeBool(data, offset++, this.tickTockBonusRound);
      SaveManager.writeByte(data, offset++, this.difficulty);
      SaveManager.writeByte(data, offset++, this.freeSpinMainActivation);
      SaveManager.writeByte(data, offset++, this.freeSpinDrawn_N);
      SaveManager.writeByte(data, offset++, this.freeSpinWheelSpin);
      SaveManager.writeBool(data, offset++, this.usedBonusRoundMystery);
      SaveManager.writeByte(data, offset++, this.level);
      SaveManager.writeByte(data, offset++, this.freeSpinLoseATurn);
      SaveManager.writeByte(data, offset++, this.phase);
      SaveManager.writeBool(data, offset++, this.timer5Sec);
      SaveManager.writeInt(data, offset, this.bonusRoundSpinCose);
      offset += 4;
      SaveManager.writeInt(data, offset, this.bonusRoundWheelPlace);
      offset += 4;
      SaveManager.writeInt(data, offset, this.bonusRoundTickTock);
      offset += 4;
      SaveManager.writeInt(data, offset, this.bonusRoundTimer0);
      offset += 4;
      SaveManager.writeInt(data, offset, this.bonusRoundTimer1);
      offset += 4;
      SaveManager.writeInt(data, offset, this.bonusRoundTimer2);
      offset += 4;
      for (int r = 0; r < 4; r++) {
        for (int c = 0; c < 14; c++) {
          SaveManager.writeBool(data, offset++, this.speedRoundGuagePuzzle[r][c]);
          SaveManager.writeBool(data, offset++, this.speedRoundOptionPressed[r][c]);
        }
      }
      SaveManager.writeInt(data, offset, (int) this.speedRoundTimer);
      try {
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
