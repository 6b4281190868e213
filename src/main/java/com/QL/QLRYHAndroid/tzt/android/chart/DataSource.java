/*
 * Holds a start position, a current index that setMessages puts back to -1, a message reference
 * and two counters. The constructor runs setMessages with null, and the state-change, draw and
 * reset hooks have empty bodies.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.protocol.EmptyMessage;

public class DataSource {
    int start = 0;
    int current = -1;
    EmptyMessage message = null;
    int total = 0;
    int limit = 0;

    public DataSource() {
        setMessages((EmptyMessage[]) null);
    }

    public void setMessages(EmptyMessage[] message) {
        if (this.message != null) {
            this.message = null;
        }
        this.current = -1;
        if (message != null && message.length > 0) {
            for (int i = 0; i < message.length; i++) {
            }
        }
    }

    public void onStateChanged(boolean active) {
    }

    public void onDraw(Canvas2 g) {
    }

    public void reset() {
    }
}
