/*
 * Holds three int values, each zero after construction; PointList keeps arrays of these.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class TripleRecord {
    public int value1;
    public int value2;
    public int value3;

    public TripleRecord() {
        this.value1 = 0;
        this.value2 = 0;
        this.value3 = 0;
    }
}
