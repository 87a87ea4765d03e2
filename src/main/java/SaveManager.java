/*
 * Stores app settings and progress as record 1 of the record store "WoFSettings", and manages
 * per-mode game saves in named record stores. save packs fields into a byte array in a fixed
 * order, with little-endian ints and one byte per char, and load reads them back in the same
 * order, so the two must change together. slotOf maps game modes to save names. selectSave and
 * deleteSave keep app.cursorSlots as a most-recent-first list of slot numbers padded with -1.
 * resetAll clears the recents and every named save, restores defaults and saves them.
 */
import javax.microedition.rms.RecordStore;

public final class SaveManager {

    private WoFApp app;

    public static BadgeStore badges;
    public static TrophyManager trophies;
    public static PerformanceStore statistics;

    /**
     * GameState most recently opened by openSave or written by selectSave.
     */
    GameState current = null;

    /**
     * Record store names indexed by save slot; slotOf maps modes onto these indexes.
     */
    static final String[] saveNames = {"WoFSoloSave", "WoFCareerSave", "WoFChallenge", "WoFPotdSave", "WoFTournament1", "WoFTournament2", "WoFTournament3", "WoFWeekly", "WoFMonthly", "WoFQuarterly"};

    /**
     * Restores the saved settings as soon as the manager is created.
     */
    public SaveManager(WoFApp app) {
        this.app = app;
        load();
    }

    /**
     * Reads the settings record and restores each field in the order save wrote it. If the store
     * or record is missing, nothing changes. If parsing throws partway, fields read before the
     * failure keep their new values and the rest keep their old ones.
     */
    public final void load() {
        byte[] data = null;
        int offset = 0;
        try {
            RecordStore recordStore = RecordStore.openRecordStore("WoFSettings", false);
            data = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        if (data != null) {
            try {
                // Each string is a 4-byte length followed by one byte per char.
                int len = readInt(data, 0);
                offset = 4;
                app.placeholder = "";
                int i2 = 0;
                while (i2 < len) {
                    app.placeholder = new StringBuffer().append(app.placeholder).append((char) readByte(data, offset)).toString();
                    offset++;
                    i2++;
                }
                len = readInt(data, offset);
                offset += 4;
                // The second string is player 0's label, which save writes and also copies into
                // bonusText.
                WoFApp.bonusText = "";
                i2 = 0;
                while (i2 < len) {
                    WoFApp.bonusText = new StringBuffer().append(WoFApp.bonusText).append((char) readByte(data, offset)).toString();
                    offset++;
                    i2++;
                }
                i2 = 0;
                // Six entries of three ints each, interleaved from slotCountsA, B and C, for 72
                // bytes in all.
                while (i2 < 6) {
                    WoFApp.slotCountsA[i2] = readInt(data, offset);
                    offset += 4;
                    WoFApp.slotCountsB[i2] = readInt(data, offset);
                    offset += 4;
                    WoFApp.slotCountsC[i2] = readInt(data, offset);
                    offset += 4;
                    i2++;
                }
                WoFApp.columns = readInt(data, offset);
                offset += 4;
                // Both arrays are reallocated to the stored column count before being filled.
                WoFApp.enabledFlags = new boolean[WoFApp.columns];
                WoFApp.puzzleSetCounts = new int[WoFApp.columns];
                i2 = 0;
                while (i2 < WoFApp.columns) {
                    WoFApp.enabledFlags[i2] = readBool(data, offset);
                    offset++;
                    i2++;
                }
                i2 = 0;
                while (i2 < WoFApp.columns) {
                    WoFApp.puzzleSetCounts[i2] = readInt(data, offset);
                    offset += 4;
                    i2++;
                }
                WoFApp.puzzleBank = readInt(data, offset);
                offset += 4;
                WoFApp.nextPuzzleSet = readInt(data, offset);
                offset += 4;
                // save stores frameA divided by 1000, so it is multiplied back here; any remainder
                // below 1000 is lost, e.g. 12345 comes back as 12000.
                WoFApp.frameA = readInt(data, offset);
                WoFApp.frameA *= 1000;
                offset += 4;
                len = readInt(data, offset);
                offset += 4;
                WoFApp.pendingText = "";
                i2 = 0;
                while (i2 < len) {
                    WoFApp.pendingText = new StringBuffer().append(WoFApp.pendingText).append((char) readByte(data, offset)).toString();
                    offset++;
                    i2++;
                }
                WoFApp.frameB = readInt(data, offset);
                WoFApp.frameB *= 1000;
                offset += 4;
                app.audio.soundOn = readBool(data, offset);
                offset++;
                WoFApp.direction = readByte(data, offset);
                offset++;
                WoFApp.scoreA = readInt(data, offset);
                offset += 4;
                i2 = 0;
                // No count is stored for cursorSlots or slotFlags, so each array must have the
                // same length when saving and when loading.
                while (i2 < app.cursorSlots.length) {
                    app.cursorSlots[i2] = readInt(data, offset);
                    offset += 4;
                    i2++;
                }
                WoFApp.scoreB = readInt(data, offset);
                offset += 4;
                WoFApp.setNumber = readInt(data, offset);
                offset += 4;
                WoFApp.flagA = readBool(data, offset);
                offset++;
                WoFApp.ready = readBool(data, offset);
                offset++;
                WoFApp.languageChosen = readBool(data, offset);
                offset++;
                i2 = 0;
                while (i2 < WoFApp.slotFlags.length) {
                    WoFApp.slotFlags[i2] = readBool(data, offset);
                    offset++;
                    i2++;
                }
                len = readInt(data, offset);
                offset += 4;
                i2 = 0;
                // Each history entry is three ints and is appended to app.history.
                while (i2 < len) {
                    int i3 = 0;
                    int[] points = new int[3];
                    while (i3 < 3) {
                        points[i3] = readInt(data, offset);
                        offset += 4;
                        i3++;
                    }
                    app.history.addElement(points);
                    i2++;
                }
                // When no screen exists yet, these four bytes restore static fields; when one
                // exists, they restore player 0's active flag and avatar.
                if (app.screen == null) {
                    WoFApp.soundOn = readBool(data, offset);
                    offset++;
                    WoFApp.mode = readByte(data, offset);
                    offset++;
                    WoFApp.stateA = readByte(data, offset);
                    offset++;
                    WoFApp.stateB = readByte(data, offset);
                    offset++;
                } else {
                    app.screen.game.players[0].active = readBool(data, offset);
                    offset++;
                    app.screen.game.players[0].avatar.hair = readByte(data, offset);
                    offset++;
                    app.screen.game.players[0].avatar.skin = readByte(data, offset);
                    offset++;
                    app.screen.game.players[0].avatar.clothes = readByte(data, offset);
                    offset++;
                }
                // The last byte is passed to selectLanguage.
                WoFApp.selectLanguage(readByte(data, offset));
            } catch (Exception e3) {
            }
        }
    }

    /**
     * Requires app.screen, since player 0's label, flag and avatar are read through
     * app.screen.game.
     */
    public final void save() {
        RecordStore recordStore = null;
        int offset = 0;
        // The constant 132 plus the nine single-byte terms give 141 fixed bytes, while the fixed
        // fields written take 130. The array therefore always has room, and the trailing bytes
        // stay zero. The rest scales with string lengths, columns (one bool and one int each),
        // history (12 bytes per entry) and the two unsized arrays.
        byte[] buf = new byte[132 + (5 * WoFApp.columns) + WoFApp.pendingText.length() + app.placeholder.length() + app.screen.game.players[0].label.length() + (12 * app.history.size()) + (4 * app.cursorSlots.length) + 1 + 1 + 1 + 1 + 1 + 1 + WoFApp.slotFlags.length + 1 + 1 + 1];
        writeInt(buf, 0, app.placeholder.length());
        offset = 4;
        for (int i = 0; i < app.placeholder.length(); i++) {
            // Each char is cut to its low 8 bits.
            writeByte(buf, offset, (byte) app.placeholder.charAt(i));
            offset++;
        }
        writeInt(buf, offset, app.screen.game.players[0].label.length());
        // The label is copied into bonusText so the static field matches what load would restore.
        WoFApp.bonusText = app.screen.game.players[0].label;
        offset += 4;
        int i2;
        for (i2 = 0; i2 < app.screen.game.players[0].label.length(); i2++) {
            writeByte(buf, offset, (byte) app.screen.game.players[0].label.charAt(i2));
            offset++;
        }
        i2 = 0;
        while (i2 < 6) {
            writeInt(buf, offset, WoFApp.slotCountsA[i2]);
            offset += 4;
            writeInt(buf, offset, WoFApp.slotCountsB[i2]);
            offset += 4;
            writeInt(buf, offset, WoFApp.slotCountsC[i2]);
            offset += 4;
            i2++;
        }
        writeInt(buf, offset, WoFApp.columns);
        offset += 4;
        i2 = 0;
        while (i2 < WoFApp.columns) {
            writeBool(buf, offset, WoFApp.enabledFlags[i2]);
            offset++;
            i2++;
        }
        i2 = 0;
        while (i2 < WoFApp.columns) {
            writeInt(buf, offset, WoFApp.puzzleSetCounts[i2]);
            offset += 4;
            i2++;
        }
        writeInt(buf, offset, WoFApp.puzzleBank);
        offset += 4;
        writeInt(buf, offset, WoFApp.nextPuzzleSet);
        offset += 4;
        // Stored in units of 1000, matching the multiplication in load.
        writeInt(buf, offset, (int) (WoFApp.frameA / 1000));
        offset += 4;
        writeInt(buf, offset, WoFApp.pendingText.length());
        offset += 4;
        int i3 = 0;
        while (i3 < WoFApp.pendingText.length()) {
            writeByte(buf, offset, (byte) WoFApp.pendingText.charAt(i3));
            offset++;
            i3++;
        }
        writeInt(buf, offset, (int) (WoFApp.frameB / 1000));
        offset += 4;
        writeBool(buf, offset, app.audio.soundOn);
        offset++;
        writeByte(buf, offset, WoFApp.direction);
        offset++;
        writeInt(buf, offset, WoFApp.scoreA);
        offset += 4;
        i3 = 0;
        while (i3 < app.cursorSlots.length) {
            writeInt(buf, offset, app.cursorSlots[i3]);
            offset += 4;
            i3++;
        }
        writeInt(buf, offset, WoFApp.scoreB);
        offset += 4;
        writeInt(buf, offset, WoFApp.setNumber);
        offset += 4;
        writeBool(buf, offset, WoFApp.flagA);
        offset++;
        writeBool(buf, offset, WoFApp.ready);
        offset++;
        writeBool(buf, offset, WoFApp.languageChosen);
        offset++;
        i3 = 0;
        while (i3 < WoFApp.slotFlags.length) {
            writeBool(buf, offset, WoFApp.slotFlags[i3]);
            offset++;
            i3++;
        }
        writeInt(buf, offset, app.history.size());
        offset += 4;
        for (i3 = 0; i3 < app.history.size(); i3++) {
            for (int j = 0; j < 3; j++) {
                writeInt(buf, offset, ((int[]) app.history.elementAt(i3))[j]);
                offset += 4;
            }
        }
        // Always written from player 0; when load runs before a screen exists, it puts these four
        // bytes into static fields instead.
        writeBool(buf, offset, app.screen.game.players[0].active);
        offset++;
        writeByte(buf, offset, app.screen.game.players[0].avatar.hair);
        offset++;
        writeByte(buf, offset, app.screen.game.players[0].avatar.skin);
        offset++;
        writeByte(buf, offset, app.screen.game.players[0].avatar.clothes);
        offset++;
        // The final byte is the language index, read back last by load().
        writeByte(buf, offset, (byte) WoFApp.getLanguageIndex());
        try {
            // Creates the store if it is missing. If opening fails, recordStore stays null, and
            // the calls below then throw inside their own try blocks.
            recordStore = RecordStore.openRecordStore("WoFSettings", true);
        } catch (Exception e) {
        }
        try {
            // Overwrites record 1 when it exists. If setRecord fails, for example in a new store
            // with no record 1, addRecord creates the record, and the first record added to a
            // store gets ID 1.
            recordStore.setRecord(1, buf, 0, buf.length);
        } catch (Exception e2) {
            try {
                recordStore.addRecord(buf, 0, buf.length);
            } catch (Exception e3) {
            }
        }
        try {
            recordStore.closeRecordStore();
        } catch (Exception e4) {
        }
    }

    /**
     * Builds a GameState from the save store of the given slot index.
     */
    public final void openSave(int saveId) {
        current = new GameState(saveNames[saveId]);
    }

        /**
         * Saves the running game under the slot for selectedMode and moves that slot to the front
         * of the recents; a mode with no slot does nothing.
         */
        public final void selectSave(int selectedMode) {
            int saveSlot = slotOf(selectedMode);
            if (saveSlot == -1) return;
            current = new GameState(app.screen.game);
            current.save(saveNames[saveSlot]);
            recordRecent(saveSlot);
        }
        
        /**
         * Example: recents [3, 0, -1, …] with slot 0 become [3, -1, …] after removal and [0, 3,
         * -1, …] after the insert. The shift is fixed at 11 steps, so cursorSlots needs at least
         * 12 entries, and its last entry is dropped.
         */
        private void recordRecent(int slot) {
            // If slot already in recents, remove it first
            for (int i = 0; i < app.cursorSlots.length; i++) {
                if (app.cursorSlots[i] == slot) {
                    removeRecent(i, slot);
                    break;
                }
            }
            // Shift everything right and insert at front
            for (int i = 11; i > 0; i--) {
                app.cursorSlots[i] = app.cursorSlots[i - 1];
            }
            app.cursorSlots[0] = slot;
        }
        
        /**
         * Starting at startFrom, blanks the first entry equal to slot and moves each later entry
         * one place left. The last entry is set to -1 whether or not slot was found. Example:
         * removing 3 from [0, 3, 2, -1] gives [0, 2, -1, -1].
         */
        private void removeRecent(int startFrom, int slot) {
            boolean updated = false;
            for (int i = startFrom; i < app.cursorSlots.length; i++) {
                if (updated) {
                    app.cursorSlots[i - 1] = app.cursorSlots[i];
                } else if (slot == app.cursorSlots[i]) {
                    app.cursorSlots[i] = -1;
                    updated = true;
                }
            }
            app.cursorSlots[app.cursorSlots.length - 1] = -1;
        }
        
        /**
         * Deleting a store that does not exist throws and is ignored; the slot is then dropped
         * from the recents.
         */
        public final void deleteSave(int selectedMode) {
            int i = slotOf(selectedMode);
            try {
                RecordStore.deleteRecordStore(saveNames[i]);
            } catch (Exception e) { }
            removeRecent(0, i);
        }

    /**
     * True if slot i appears anywhere in the recents.
     */
    public final boolean isRecent(int i) {
        for (int i2 = 0; i2 < app.cursorSlots.length; i2++) {
            if (app.cursorSlots[i2] == i) {
                return true;
            }
        }
        return false;
    }

    // Maps a mode number to an index into saveNames, or -1 if it has none.
    private int slotOf(int row) {
        switch (row) {
            case 0: case 1: case 2: case 3: return 0;
            case 4:  return 1;
            case 5:  return 3;
            case 6:  return 2;
            // Mode 7 uses whichever slot app.saveSlot holds, which must be a valid saveNames index.
            case 7:  return app.saveSlot;
            default: return -1;
        }
    }
    
    /**
     * A boolean takes one byte: 1 for true, 0 for false.
     */
    static final void writeBool(byte[] buf, int offset, boolean value) {
        if (value)
            buf[offset] = 1;
        else
            buf[offset] = 0;
    }

    static final void writeByte(byte[] buf, int offset, byte value) {
        buf[offset] = value;
    }

    /**
     * Writes the int little-endian, lowest byte first: 300 (0x012C) becomes 0x2C, 0x01, 0, 0.
     */
    static final void writeInt(byte[] buf, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buf[offset + i] = (byte) ((value >> (i << 3)) & 255);
        }
    }

    /**
     * Only the byte 1 reads as true; any other value reads as false.
     */
    static final boolean readBool(byte[] buf, int offset) {
        if (buf[offset] == 1)
            return true;
        return false;
    }

    static final byte readByte(byte[] buf, int offset) {
        return buf[offset];
    }

    /**
     * Rebuilds a little-endian int. Each byte is masked with 255 so its sign does not spread into
     * the higher bits. Example: 0x2C, 0x01, 0, 0 gives 44 + 256 = 300.
     */
    static final int readInt(byte[] buf, int offset) {
        int value = 0;
        int i = 0;
        while (i < 4) {
            value += (buf[offset + i] & 255) << (i << 3);
            i++;
        }
        return value;
    }

    /**
     * Restores first-run settings. Every recent becomes -1, each of the ten save stores is deleted
     * (missing ones are ignored), and button states of 32 are set back to 16.
     */
    public final void resetAll() {
        int i = 0;
        for (int i2 = 0; i2 < app.cursorSlots.length; i2++) {
            app.cursorSlots[i2] = -1;
        }
        while (i < saveNames.length) {
            try {
                RecordStore.deleteRecordStore(saveNames[i]);
            } catch (Exception e) {
            }
            i++;
        }
        for (int i3 = 0; i3 < app.buttonStates.length; i3++) {
            if (app.buttonStates[i3] == 32) {
                app.buttonStates[i3] = 16;
            }
        }
        // Sets the default direction and sound, a single player, and a blank player 0 with the
        // default avatar.
        WoFApp.direction = -1;
        app.audio.soundOn = true;
        app.screen.game.playerCount = 1;
        app.screen.game.players[0].label = "";
        app.screen.game.players[0].active = true;
        app.screen.game.players[0].avatar.hair = 0;
        app.screen.game.players[0].avatar.skin = 0;
        app.screen.game.players[0].avatar.clothes = 0;
        // Writes these defaults to the settings record; like every save, this goes through
        // app.screen.
        save();
    }
}
