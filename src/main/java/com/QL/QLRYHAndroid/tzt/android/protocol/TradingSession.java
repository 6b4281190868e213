/*
 * Describes a trading session: a 20-byte name, ten shorts, and ten RangeRecord entries. The shorts
 * cover market, type, state, precision, previous close, limits and session minute marks. parse
 * reads them in that order, each step starting from the offset the previous one returned.
 * formatTime turns a minute count since the open into an HH:MM string, skipping the break between
 * endMinute and resumeMinute.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class TradingSession extends BaseRecord {
    FixedString nameField = new FixedString();          

    public short market;           
    short sessionType; 
    short state;            
    short precision;           
    public short prevClose;        

    public short limitUp;          
    public short startMinute;      
    public short endMinute;        
    public short resumeMinute;     
    public short limitDown;        
    /**
     * Fixed at 10 entries, which the constructor fills with empty records so parse can read into
     * them without allocating.
     */
    public RangeRecord[] entries = new RangeRecord[10]; 

    public TradingSession() {
        for (int i = 0; i < entries.length; ++i) {
            entries[i] = new RangeRecord();
        }
    }
    public static int parse(TradingSession record, byte[] data, int offset) {
        if (record == null) return -1;
        int pos = offset;
        pos = FixedString.parse(record.nameField, data, pos);

        if (pos < 0) return -1;
        record.market = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.sessionType = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.state        = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.precision = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.prevClose = ByteCodec.bytesToShort(data, pos);
        pos += 2;

        record.limitUp      = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.startMinute = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.endMinute    = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.resumeMinute = ByteCodec.bytesToShort(data, pos);
        pos += 2;
        record.limitDown   = ByteCodec.bytesToShort(data, pos);
        pos += 2;


        // Reads exactly entries.length records, so the buffer must carry all 10 RangeRecords for
        // the parse to succeed.
        for (int i = 0; i < record.entries.length; ++i) {
            pos = RangeRecord.parse(record.entries[i], data, pos);
            if (pos < 0) return -1;
        }

        return pos;
    }

    /**
     * Counts up to endMinute - startMinute map from startMinute; larger counts continue from
     * resumeMinute. With start 570, end 690 and resume 780, a count of 30 gives 10:00, and 150
     * gives 780 + 150 - 120 = 810, which is 13:30.
     */
    public String formatTime(int minutes) {
        int diff = endMinute - startMinute;
        int hour;
        int minute;
        if (minutes <= diff) {
            hour = ((startMinute + minutes) / 60) % 24;
            minute = (startMinute + minutes) % 60;
        } else {
            hour = (resumeMinute + minutes - diff) / 60 % 24;
            minute = (resumeMinute + minutes - diff) % 60;
        }
        String hourStr = hour + "";
        String minuteStr = minute + "";
        // Pads single-digit values with a leading zero, so an hour of 9 becomes 09.
        if (hourStr.length() != 2) {
            hourStr = "0" + hourStr;
        }
        if (minuteStr.length() != 2) {
            minuteStr = "0" + minuteStr;
        }
        return hourStr + ":" + minuteStr;
    }
}
