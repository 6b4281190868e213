/*
 * Declares a public class with no fields and no methods.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class EmptyMessage {
}
