/*
 * Holds one tick's time, price, status, volume and rank; rank starts at -1 and every other field
 * at zero.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

class TickRecord {
    public long timestamp;
    public int price;
    public short status;
    public int volume;
    public int rank;

    public TickRecord() {
        this.timestamp = 0L;
        this.price = 0;
        this.status = 0;
        this.volume = 0;
        this.rank = -1;
    }
}
