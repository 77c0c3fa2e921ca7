/*
 * Builds a fixed set of shortcut buttons, each bound through Daily.openPage to its own site page
 * in MainActivity, with no data loading.
 */
package com.bridania.quantix;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

/** "Quick Tools" widget; every button opens a site page via MainActivity. */
public class QuickWidget extends AppWidgetProvider {
  @Override public void onUpdate(Context c, AppWidgetManager am, int[] ids) {
    RemoteViews v = new RemoteViews(c.getPackageName(), R.layout.widget_quick);
    // Each button uses its own path and request code, so the PendingIntents stay separate.
    v.setOnClickPendingIntent(R.id.q_conv, Daily.openPage(c, "/converter", 90));
    v.setOnClickPendingIntent(R.id.q_form, Daily.openPage(c, "/formulas", 91));
    v.setOnClickPendingIntent(R.id.q_daily, Daily.openPage(c, "/daily", 92));
    v.setOnClickPendingIntent(R.id.q_measure, Daily.openPage(c, "/measure?live=1", 93));
    v.setOnClickPendingIntent(R.id.q_circuit, Daily.openPage(c, "/circuit", 94));
    // One RemoteViews is applied to all instances at once.
    am.updateAppWidget(ids, v);
  }
}
