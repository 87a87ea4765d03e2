/*
 * Keeps nineteen integer statistics in memory and mirrors them to one 76-byte record in the RMS
 * store "WoFPerformance", and also loads up to 19 lines of per-language text for display. The
 * constructor reads the text resource first and then calls loadRecord to fill the counters from
 * the store. Each mutator (addToCounter, recomputeTotals, resetStats) changes the arrays and then
 * calls saveRecord, so the stored record follows every change. The record holds totals first, then
 * the three three-entry counter arrays, four bytes per value through SaveManager.readInt and
 * writeInt.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

// Persists performance counters to RMS and loads the localized performance text lines.
public final class PerformanceStore {

    private String storeName;

    /**
     * Text lines from the language resource; slots past the last line read stay null.
     */
    String[] lines;

    /**
     * Ten summary values: entries 0, 1 and 9 are sums of the three-entry counters, and entries 2
     * to 8 are copied from SaveManager by recomputeTotals.
     */
    int[] totals;

    /**
     * Entry i of this array and of the other two three-entry arrays is summed into totals 0, 1 and
     * 9 for i = 0, 1 and 2.
     */
    int[] firstCounters;

    int[] secondCounters;

    int[] thirdCounters;

    WoFApp app;

    public PerformanceStore(WoFApp app) {
        this.storeName = "WoFPerformance";
        this.lines = new String[19];
        this.totals = new int[10];
        this.firstCounters = new int[3];
        this.secondCounters = new int[3];
        this.thirdCounters = new int[3];
        this.app = app;
        StringBuffer lineBuffer = new StringBuffer();
        int readByte = 0;
        int lineIndex = 0;
        InputStream textStream = null;
        try {
            // The resource name carries the language code, so a language of "en" reads
            // /performance_en.txt.
            textStream = getClass().getResourceAsStream(new StringBuffer().append("/performance_").append(WoFApp.getLanguage()).append(".txt").toString());
            // Each '\n', or the end of the file after an unfinished line, closes a line. Bytes are
            // taken one per char, so multi-byte encodings are not decoded. Any exception, such as
            // a missing file or more than 19 lines, ends reading and keeps the lines stored so far.
            while (readByte != -1) {
                readByte = textStream.read();
                if (readByte == '\n' || readByte == -1 && lineBuffer.length() > 0) {
                    this.lines[lineIndex++] = lineBuffer.toString();
                    lineBuffer.delete(0, lineBuffer.length());
                } else {
                    // At end of file with an empty buffer this branch appends char 65535, but the
                    // loop then ends and the buffer is dropped.
                    lineBuffer.append((char) readByte);
                }
            }
            textStream.close();
        } catch (Exception e) {
        }
        // Runs even when the text failed to load, so the counters are restored independently of
        // the text.
        loadRecord();
    }

    /**
     * Selector 0 targets totals and 1 to 3 the counter arrays; any other selector changes nothing
     * but still rewrites the record. An index outside the chosen array throws before the save.
     */
    public final void addToCounter(int counter, int line, int value) {
        switch (counter) {
            case 1:
                firstCounters[line] += value;
                break;
            case 2:
                secondCounters[line] += value;
                break;
            case 3:
                thirdCounters[line] += value;
                break;
            case 0:
                totals[line] += value;
                break;
        }
        saveRecord();
    }

    /**
     * Totals 2 to 8 are overwritten from other stores here, so values added to them through
     * addToCounter(0, ...) do not survive the next recompute. Example: firstCounters[0] 2,
     * secondCounters[0] 3 and thirdCounters[0] 0 give totals[0] 5.
     */
    public final void recomputeTotals() {
        totals[0] = firstCounters[0] + secondCounters[0] + thirdCounters[0];
        totals[1] = firstCounters[1] + secondCounters[1] + thirdCounters[1];
        totals[2] = SaveManager.badges.counters[0];
        totals[3] = SaveManager.badges.counters[7];
        totals[4] = SaveManager.badges.counters[14];
        totals[5] = SaveManager.badges.counters[1];
        totals[6] = SaveManager.badges.counters[8];
        totals[7] = SaveManager.badges.counters[15];
        totals[8] = SaveManager.trophies.countUnlocked();
        totals[9] = firstCounters[2] + secondCounters[2] + thirdCounters[2];
        saveRecord();
    }

    /**
     * The record is copied out before the store is closed, so parsing works on the returned array.
     * If the store does not exist or a read throws, the catch keeps values already read and the
     * rest stay as they were, which are zeros after construction.
     */
    private void loadRecord() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, false);
            byte[] buffer = recordStore.getRecord(1);
            int offset = 0;
            recordStore.closeRecordStore();
            int idx;
            for (idx = 0; idx < totals.length; idx++) {
                totals[idx] = SaveManager.readInt(buffer, offset);
                offset += 4;
            }
            for (idx = 0; idx < firstCounters.length; idx++) {
                firstCounters[idx] = SaveManager.readInt(buffer, offset);
                offset += 4;
            }
            for (idx = 0; idx < secondCounters.length; idx++) {
                secondCounters[idx] = SaveManager.readInt(buffer, offset);
                offset += 4;
            }
            for (idx = 0; idx < thirdCounters.length; idx++) {
                thirdCounters[idx] = SaveManager.readInt(buffer, offset);
                offset += 4;
            }
        } catch (Exception e) {
        }
    }

    private void saveRecord() {
        // (10 + 3 + 3 + 3) * 4 = 76 bytes, laid out in the order loadRecord reads them.
        int bufferSize = (totals.length + firstCounters.length + secondCounters.length + thirdCounters.length) * 4;
        byte[] buffer = new byte[bufferSize];
        try {
            int offset = 0;
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            int idx;
            for (idx = 0; idx < totals.length; idx++) {
                SaveManager.writeInt(buffer, offset, totals[idx]);
                offset += 4;
            }
            for (idx = 0; idx < firstCounters.length; idx++) {
                SaveManager.writeInt(buffer, offset, firstCounters[idx]);
                offset += 4;
            }
            for (idx = 0; idx < secondCounters.length; idx++) {
                SaveManager.writeInt(buffer, offset, secondCounters[idx]);
                offset += 4;
            }
            for (idx = 0; idx < thirdCounters.length; idx++) {
                SaveManager.writeInt(buffer, offset, thirdCounters[idx]);
                offset += 4;
            }
            try {
                // setRecord fails when a newly created store has no record 1 yet; addRecord then
                // adds it, and the first record in a new store gets ID 1, which loadRecord reads.
                recordStore.setRecord(1, buffer, 0, buffer.length);
            } catch (Exception e) {
                try {
                    recordStore.addRecord(buffer, 0, buffer.length);
                } catch (Exception ex) {
                }
            }
            // Close failures are ignored separately so they cannot reach the outer catch.
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * When deletion succeeds the arrays are zeroed and the closing saveRecord creates the store
     * again with a fresh record 1.
     */
    public final void resetStats() {
        try {
            RecordStore.deleteRecordStore(storeName);
            int idx;
            for (idx = 0; idx < totals.length; totals[idx++] = 0) {
            }
            for (idx = 0; idx < firstCounters.length; firstCounters[idx++] = 0) {
            }
            for (idx = 0; idx < secondCounters.length; secondCounters[idx++] = 0) {
            }
            for (idx = 0; idx < thirdCounters.length; thirdCounters[idx++] = 0) {
            }
        } catch (Exception e) {
        }
        saveRecord();
    }
}
