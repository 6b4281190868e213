/*
 * Parses a ResponseRecord header, then response.kind HistoryInfo entries laid end to end, each
 * starting where the last one stopped. It returns the offset after the last entry, or -1 if rec is
 * null or any part fails.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class CompoundRecord {
    public HistoryInfo[] entries;
    public ResponseRecord response;

    public CompoundRecord() {
    }

    public static int parse(CompoundRecord rec, byte[] data, int offset, short bufferSize) {
        int pos;
        if (rec == null) {
            return -1;
        }
        rec.response = new ResponseRecord();
        int nextPos = ResponseRecord.readFrom(rec.response, data, offset, bufferSize);
        if (nextPos < 0) {
            return -1;
        }
        pos = nextPos;
        // A kind of zero or less reads no entries and leaves rec.entries as it was.
        if (rec.response.kind > (short) 0) {
            rec.entries = new HistoryInfo[rec.response.kind];
            for (int i = 0; i < rec.response.kind; i++) {
                rec.entries[i] = new HistoryInfo();
                nextPos = HistoryInfo.readFrom(rec.entries[i], data, pos);
                if (nextPos < 0) {
                    return -1;
                }
                pos = nextPos;
            }
        }
        return pos;
    }
}
