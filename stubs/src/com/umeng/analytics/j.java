// Stand-in for umeng analytics internals (com.umeng.analytics.j): a timed event; carries nothing.
package com.umeng.analytics;

public class j {
}
