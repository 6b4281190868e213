/*
 * Checked exception that carries only a message; createHandler and getViewList declare it.
 */
package com.QL.QLRYHAndroid.util;

public class AppException extends Exception {
	public AppException(String msg) {
		super(msg);
	}
}
