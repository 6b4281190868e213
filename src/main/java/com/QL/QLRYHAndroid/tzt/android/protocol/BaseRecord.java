/*
 * Empty abstract base type extended by FixedString, LoginRequest and TradingSession.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public abstract class BaseRecord {
}
