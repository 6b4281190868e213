// Stand-in for umeng analytics internals (com.umeng.a.c): the session tracker; records nothing.
package com.umeng.a;

import android.content.Context;

public class c {
	public void a(Context context) {
	}

	public void b(Context context) {
	}
}
