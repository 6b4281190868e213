/*
 * Holds an array of TripleRecord points that stays null until assigned.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class PointList {
    public TripleRecord[] points = null;

    public PointList() {
    }
}
