// Stand-in for umeng analytics internals (com.umeng.a.a.h): a custom event; carries nothing.
package com.umeng.a.a;

public class h {
}
