/*
 * Sends request commands over a shared socket on a background thread. Callers hand commands to
 * enqueue, which keeps only the three newest and wakes the loop. run polls every 100 ms and sends
 * the newest pending command first. It waits while the queue is empty and closes the socket once
 * the application's autoRefresh flag turns false.
 */
package com.stock.ui.stocklist;

import android.content.Context;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.data.CMDValue;
import com.stock.data.RequestUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

public class CommandSenderThread extends Thread {

  private Vector commandQueue = new Vector<CMDValue>();

  private Socket socket = null;
  QLRYHAndroidApp app;

  public CommandSenderThread(Socket socket, Context context) {
    this.socket = socket;
    this.app = (QLRYHAndroidApp) context.getApplicationContext();
  }

  // keeps at most the three newest commands and wakes the sender
  public synchronized void enqueue(CMDValue cmd) {
    if (cmd != null) {
      commandQueue.addElement(cmd);
      int queueSize = commandQueue.size();
      // Drops from the front, so enqueuing A, B, C, D leaves B, C, D.
      if (queueSize > 3) {
        for (int i = 0; i < queueSize - 3; i++) {
          commandQueue.removeElementAt(0);
        }
      }
    }
    // Runs even for a null command, so enqueue(null) only wakes a waiting run loop so it rechecks
    // autoRefresh.
    super.notify();
  }

  @Override
  public void run() {
    while (app.autoRefresh) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {

      }

      CMDValue cmd = null;
      synchronized (this) {
        int queueSize = commandQueue.size();
        if (queueSize > 0) {
          // Takes the last element, so commands go out newest first: with B, C, D queued, D is
          // sent, then C, then B.
          cmd = (CMDValue) commandQueue.elementAt(queueSize - 1);
          commandQueue.removeElementAt(queueSize - 1);
        }
      }
      if (cmd != null) {
        
        try {
          RequestUtil.sendRequest(cmd, socket, app);
        } catch (Exception e) {
          e.getMessage();
          e.printStackTrace();
          socket = null;
        }
      } else {
        synchronized (this) {
          try {
            if (commandQueue.isEmpty()) {
              super.wait();
            }
          } catch (InterruptedException e) {
            e.getMessage();
          }
        }
      }
    }
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (IOException e) {
      e.getMessage();
    }
    socket = null;
  }
}
