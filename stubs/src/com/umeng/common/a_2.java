// Stand-in for umeng analytics internals (com.umeng.common.a_2): the debug switch.
package com.umeng.common;

public class a_2 {
	public static boolean a;
}
