/*
 * Alarm handler: only the daily action posts the notification, but every delivered broadcast
 * re-arms the next alarm and redraws widgets.
 */
package com.bridania.quantix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles the daily alarm: posts the notification, re-arms the next alarm and redraws widgets. */
public class DailyReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context c, Intent in) {
    if (Daily.ACTION.equals(in.getAction()) && Daily.on(c)) Daily.notifyToday(c, false);
    Daily.schedule(c);
    Daily.updateWidgets(c);
  }
}
