// Stand-in for umeng analytics internals (com.umeng.a.b.b): the crash handler; catches nothing.
package com.umeng.a.b;

public class b {
	public void a(com.umeng.a.c tracker) {
	}
}
