// Stand-in for umeng analytics internals (com.umeng.a.a.d): an error report; carries nothing.
package com.umeng.a.a;

public class d {
}
