/*
 * Static facade: a static block hands one shared c to one shared b, and the Context methods
 * forward to that c.
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.a.b.b;

public class a_2 {
	
	private static final c a = new c();
	private static final b b = new b();
	
	static {
		b.a(a);
	}
	
	public static void a(boolean debug){
		com.umeng.common.a_2.a = debug;
	}
	
	public static void a(Context context){
		a.a(context);
	}
	
	public static void b(Context context){
		a.b(context);
	}
	
}
