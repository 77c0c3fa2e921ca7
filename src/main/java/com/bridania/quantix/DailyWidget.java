/*
 * Renders today's question, options and formula into every placed widget, using Daily's cached or
 * bundled data, device language and rotation index. It is redrawn by the system update cycle and
 * by DailyReceiver after each alarm.
 */
package com.bridania.quantix;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import org.json.JSONArray;
import org.json.JSONObject;

/** "Today's Question + Formula" widget: question text, options, rotating formula.
 *  Draws from the cached or bundled question file. */
public class DailyWidget extends AppWidgetProvider {
  @Override public void onUpdate(Context c, AppWidgetManager am, int[] ids) { draw(c, am, ids); }

  static void draw(Context c, AppWidgetManager am, int[] ids) {
    JSONObject d = Daily.data(c);
    JSONArray q = (d == null) ? null : Daily.question(d);
    JSONArray f = (d == null) ? null : Daily.formula(d);
    boolean hi = Daily.hindi(c);
    RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.widget_daily);
    // Without data the text views keep whatever the layout defines, while the tap target below is
    // still set.
    if (q != null) {
      views.setTextViewText(R.id.w_sub, "\uD83E\uDDE0 " + c.getString(R.string.w_daily_title)
          + " \u00b7 " + Daily.subject(q, hi));
      views.setTextViewText(R.id.w_q1, hi ? q.optString(2) : q.optString(1));
      views.setTextViewText(R.id.w_q2, hi ? q.optString(1) : q.optString(2));
      views.setTextViewText(R.id.w_opts, Daily.options(q, hi));
    }
    if (f != null) {
      // Shows the formula name in the device language, followed by the formula text.
      views.setTextViewText(R.id.w_formula, "\u2211 "
          + (hi ? f.optString(1) : f.optString(0)) + ":  " + f.optString(2));
    }
    // Opens today's daily page; the date key is read at draw time, so it stays fixed until the
    // next redraw.
    views.setOnClickPendingIntent(R.id.w_root, Daily.openPage(c, "/daily#" + Daily.todayKey(), 80));
    am.updateAppWidget(ids, views);
  }
}
