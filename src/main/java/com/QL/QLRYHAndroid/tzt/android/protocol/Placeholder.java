/*
 * Empty class with no fields or methods.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class Placeholder {
}
