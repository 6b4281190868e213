// Stand-in for umeng analytics internals (com.umeng.a.a.m): a session; carries nothing.
package com.umeng.a.a;

public class m {
}
