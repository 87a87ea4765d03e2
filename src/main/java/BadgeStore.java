/*
 * Tracks 45 badges in three categories of fifteen, plus 21 progress counters, and keeps both in
 * two record stores. The constructor reads a language-specific text resource for three headers and
 * the badge names, then loads saved state. Callers bump a counter with incrementCounter and then
 * ask awardBadges to check the milestones for that badge group. award marks a badge and at once
 * rewrites both stores, so every new badge is persisted immediately. reset deletes both stores and
 * writes the cleared state back.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class BadgeStore {
  /**
   * Index 0 names the store for the earned flags and index 1 the store for the counters; each
   * store keeps its data in record 1.
   */
  private String[] storeNames = new String[]{"WoFBadges", "WoFBadgeData"};

  static final int[][] thresholds = new int[][]{
      {5, 7, 3},
      {5, 7, 3},
      {5, 7, 3}
  };

  boolean[] earned = new boolean[45];
  String[] badgeNames = new String[45];
  String[] headers = new String[3];
  /**
   * Seven slots per category across three categories; awardBadges reads only the first three slots
   * of each category.
   */
  int[] counters =
      new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  /**
   * Number of badges newly earned during the current awardBadges call; awardBadges zeroes it first
   * and award increments it.
   */
  int earnedCount = 0;

  public BadgeStore() {
    int index;
    for (index = 0; index < 45; index++) {
      this.earned[index] = false;
    }
    StringBuffer lineBuffer = new StringBuffer();
    index = 0;
    int ch = 0;
    int lineIdx = 0;
    InputStream stream = null;
    try {
      stream =
          this.getClass().getResourceAsStream(new StringBuffer()
              .append("/badges_").append(WoFApp.getLanguage()).append(".txt").toString());
      // The first three lines are headers, the remaining lines are badge names.
      while (ch != -1) {
        ch = stream.read();
        // Java precedence groups this as ch == '\n' || (ch == -1 && buffer non-empty), so a
        // newline always ends a line while end of stream flushes only a pending partial line. A
        // '\r' before the '\n' would stay in the stored text.
        if (ch == '\n' || ch == -1 && lineBuffer.length() > 0) {
          if (lineIdx <= 2) {
            headers[lineIdx++] = lineBuffer.toString();
          } else {
            // The fourth line of the file fills badgeNames[0]; a file of more than 48 lines would
            // overrun the 45-entry array, and the catch below keeps the names read so far.
            badgeNames[lineIdx++ - 3] = lineBuffer.toString();
          }
          lineBuffer.delete(0, lineBuffer.length());
        } else {
          // When read() returns -1 after a finished line this also appends char 0xFFFF, which sits
          // in the buffer but is never flushed into a name.
          lineBuffer.append((char) ch);
        }
      }
      stream.close();
    } catch (Exception ex) {
    }
    // Runs even if the resource is missing or unreadable; the headers and names then stay null,
    // but the saved badge state still loads.
    this.load();
  }

  /**
   * Each category c owns badges 15c to 15c+14: one granted outright, four driven by counter 7c,
   * four by counter 7c+1, three by counter 7c+2 and three by the value argument. Counter badges
   * fire only if the counter equals the milestone exactly at the time of this call. Returns the
   * number of newly earned badges; for example catIndex 0, badgeIndex 12 and value 30000 award
   * badges 12 and 13 and return 2 if neither was earned before.
   */
  public final int awardBadges(int catIndex, int badgeIndex, int value) {
    this.earnedCount = 0;
    switch (catIndex) {
      case 0:
        switch (badgeIndex) {
          case 0:
            this.award(0);
            break;
          case 1:
          case 2:
          case 3:
          case 4:
            if (this.counters[0] == 5) {
              this.award(1);
            }
            if (this.counters[0] == 25) {
              this.award(2);
            }
            if (this.counters[0] == 75) {
              this.award(3);
            }
            if (this.counters[0] == 150) {
              this.award(4);
            }
            break;
          case 5:
          case 6:
          case 7:
          case 8:
            if (this.counters[1] == 1) {
              this.award(5);
            }
            if (this.counters[1] == 25) {
              this.award(6);
            }
            if (this.counters[1] == 75) {
              this.award(7);
            }
            if (this.counters[1] == 150) {
              this.award(8);
            }
            break;
          case 9:
          case 10:
          case 11:
            if (this.counters[2] == 25) {
              this.award(9);
            }
            if (this.counters[2] == 75) {
              this.award(10);
            }
            if (this.counters[2] == 150) {
              this.award(11);
            }
            break;
          case 12:
          case 13:
          case 14:
            if (value > 4999) {
              this.award(12);
            }
            if (value > 24999) {
              this.award(13);
            }
            if (value > 49999) {
              this.award(14);
            }
        }
        break;
      case 1:
        switch (badgeIndex) {
          case 15:
            this.award(15);
            break;
          case 16:
          case 17:
          case 18:
          case 19:
            if (this.counters[7] == 5) {
              this.award(16);
            }
            if (this.counters[7] == 25) {
              this.award(17);
            }
            if (this.counters[7] == 75) {
              this.award(18);
            }
            if (this.counters[7] == 150) {
              this.award(19);
            }
            break;
          case 20:
          case 21:
          case 22:
          case 23:
            if (this.counters[8] == 1) {
              this.award(20);
            }
            if (this.counters[8] == 25) {
              this.award(21);
            }
            if (this.counters[8] == 75) {
              this.award(22);
            }
            if (this.counters[8] == 150) {
              this.award(23);
            }
            break;
          case 24:
          case 25:
          case 26:
            if (this.counters[9] == 25) {
              this.award(24);
            }
            if (this.counters[9] == 75) {
              this.award(25);
            }
            if (this.counters[9] == 150) {
              this.award(26);
            }
            break;
          case 27:
          case 28:
          case 29:
            if (value > 4999) {
              this.award(27);
            }
            if (value > 24999) {
              this.award(28);
            }
            if (value > 49999) {
              this.award(29);
            }
        }
        break;
      case 2:
        switch (badgeIndex) {
          case 30:
            this.award(30);
            break;
          case 31:
          case 32:
          case 33:
          case 34:
            if (this.counters[14] == 5) {
              this.award(31);
            }
            if (this.counters[14] == 25) {
              this.award(32);
            }
            if (this.counters[14] == 75) {
              this.award(33);
            }
            if (this.counters[14] == 150) {
              this.award(34);
            }
            break;
          case 35:
          case 36:
          case 37:
          case 38:
            if (this.counters[15] == 1) {
              this.award(35);
            }
            if (this.counters[15] == 25) {
              this.award(36);
            }
            if (this.counters[15] == 75) {
              this.award(37);
            }
            if (this.counters[15] == 150) {
              this.award(38);
            }
            break;
          case 39:
          case 40:
          case 41:
            if (this.counters[16] == 25) {
              this.award(39);
            }
            if (this.counters[16] == 75) {
              this.award(40);
            }
            if (this.counters[16] == 150) {
              this.award(41);
            }
            break;
          case 42:
          case 43:
          case 44:
            if (value > 4999) {
              this.award(42);
            }
            if (value > 24999) {
              this.award(43);
            }
            if (value > 49999) {
              this.award(44);
            }
        }
    }
    return this.earnedCount;
  }

  /**
   * Returns false without saving when the badge is already earned, so repeated milestone checks
   * never count a badge twice.
   */
  public final boolean award(int badgeIndex) {
    if (!this.earned[badgeIndex]) {
      this.earned[badgeIndex] = true;
      this.save();
      this.earnedCount++;
      return true;
    }
    return false;
  }

  /**
   * Each category owns seven slots, so the slot is catIndex * 7 + badgeIndex; for example catIndex
   * 1 with badgeIndex 4 gives slot 11.
   */
  public final void incrementCounter(int catIndex, int badgeIndex) {
    this.counters[catIndex * 7 + badgeIndex]++;
    this.save();
  }

  /**
   * Opens the stores without creating them, so on a first run the open throws and the fields keep
   * their defaults. Flags are read one byte per badge and counters as 4-byte values at index*4,
   * matching save. If the first store loads and the second fails, the earned flags stay loaded
   * while the counters remain zero.
   */
  private void load() {
    int index = 0;
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(this.storeNames[0], false);
      byte[] data = store.getRecord(1);
      for (index = 0; index < 45; index++) {
        this.earned[index] = SaveManager.readBool(data, index);
      }
      store.closeRecordStore();
      store = RecordStore.openRecordStore(this.storeNames[1], false);
      data = store.getRecord(1);
      for (index = 0; index < this.counters.length; index++) {
        this.counters[index] = SaveManager.readInt(data, index * 4);
      }
      store.closeRecordStore();
    } catch (Exception ex) {
    }
  }

  private void save() {
    int offset = 0;
    RecordStore store = null;
    // One 84-byte buffer serves both stores: the earned flags fill its first 45 bytes for store 0,
    // then the counters overwrite all 84 bytes for store 1.
    byte[] data = new byte[this.counters.length * 4];
    try {
      store = RecordStore.openRecordStore(this.storeNames[0], true);
      for (offset = 0; offset < 45; offset++) {
        SaveManager.writeBool(data, offset, this.earned[offset]);
      }
      try {
        // setRecord throws while record 1 does not yet exist; addRecord then creates it, and the
        // first record added to a fresh store gets id 1, so later saves overwrite it.
        store.setRecord(1, data, 0, data.length);
      } catch (Exception ex) {
        try {
          store.addRecord(data, 0, data.length);
        } catch (Exception ignored) {
        }
      }
      store.closeRecordStore();

      store = RecordStore.openRecordStore(this.storeNames[1], true);
      for (offset = 0; offset < this.counters.length; offset++) {
        SaveManager.writeInt(data, offset * 4, this.counters[offset]);
      }
      try {
        store.setRecord(1, data, 0, data.length);
      } catch (Exception ex) {
        try {
          store.addRecord(data, 0, data.length);
        } catch (Exception ignored) {
        }
      }
      store.closeRecordStore();
    } catch (Exception ex) {
    }
  }

  public final void reset() {
    try {
      // If a deletion throws, for example because that store was never created, the clearing loops
      // are skipped and the save below rewrites the current flags and counters.
      RecordStore.deleteRecordStore(this.storeNames[0]);
      RecordStore.deleteRecordStore(this.storeNames[1]);
      for (int i = 0; i < 45; i++) {
        this.earned[i] = false;
      }
      for (int j = 0; j < this.counters.length; j++) {
        this.counters[j] = 0;
      }
    } catch (Exception ex) {
    }
    // Recreates both stores so a later load finds record 1.
    this.save();
  }
}
