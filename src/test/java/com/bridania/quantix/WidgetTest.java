/*
 * Renders the daily and quick-tools widgets through ShadowAppWidgetManager and checks their text
 * and tap targets. row reads the bundled asset and counts today's row on its own with java.time,
 * so a widget that counts days differently fails the comparison. The Hindi-locale and alarm tests
 * plant their own data with DataTest.cache.
 */
package com.bridania.quantix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  final Application app = RuntimeEnvironment.getApplication();
  final ShadowAppWidgetManager am = shadowOf(AppWidgetManager.getInstance(app));

  /** Today's row of a bundled list, counted with java.time. */
  static JSONArray row(Context c, String list) throws Exception {
    // Reads the bundled asset directly, not the cached file.
    JSONObject d = new JSONObject(new String(
        c.getAssets().open("site/web/daily_questions.json").readAllBytes(), UTF_8));
    JSONArray rows = d.getJSONArray(list);
    long days = ChronoUnit.DAYS.between(LocalDate.parse(d.getString("start")), LocalDate.now());
    // floorMod keeps the index in range when start is after today: days -3 with 10 rows gives 7.
    return rows.getJSONArray((int) Math.floorMod(days, rows.length()));
  }

  static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

  /**
   * createWidget has the provider draw the widget, and getViewFor returns the views it set.
   */
  View placeDaily() { return am.getViewFor(am.createWidget(DailyWidget.class, R.layout.widget_daily)); }

  @Test public void dailyWidgetShowsTodayAndOpensDailyPage() throws Exception {
    View v = placeDaily();
    JSONArray q = row(app, "q"), f = row(app, "formulas");
    // A question row is subject code, first-language text, second-language text, options array. A
    // formulas row is English name, Hindi name, expression.
    assertEquals(q.getString(1), text(v, R.id.w_q1));
    assertEquals(q.getString(2), text(v, R.id.w_q2));
    // The subtitle is a label, the separator, then the subject. The split keeps the part after the
    // separator.
    assertEquals(Daily.subject(q, false), text(v, R.id.w_sub).split(" \u00b7 ")[1]);
    // Options are lettered A), B) and so on, joined by three spaces.
    assertEquals("A) " + q.getJSONArray(3).getString(0), text(v, R.id.w_opts).split("   ")[0]);
    assertEquals("\u2211 " + f.getString(0) + ":  " + f.getString(2), text(v, R.id.w_formula));
    v.findViewById(R.id.w_root).performClick();
    Intent i = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
    assertEquals(BuildConfig.SITE + "/daily#" + LocalDate.now(), i.getDataString());
  }

  /**
   * The "hi" qualifier sets a Hindi locale. start is today, so row 0 is shown.
   */
  @Test @Config(qualifiers = "hi")
  public void hindiFirstLocaleShowsHindiWithEnglishOptionsWhereRowHasNone() throws Exception {
    DataTest.cache(app, "{\"start\":\"" + LocalDate.now() + "\",\"q\":[[\"b\",\"en\",\"हि\",[\"x\",\"y\"]]],"
        + "\"formulas\":[[\"Work\",\"कार्य\",\"W = F·s\"]]}");
    View v = placeDaily();
    // In this locale the Hindi text goes on the first line, the English text on the second, and
    // the formula uses its Hindi name.
    assertEquals("\uD83E\uDDE0 Today's Question · जीव विज्ञान", text(v, R.id.w_sub));
    assertEquals("हि", text(v, R.id.w_q1));
    assertEquals("en", text(v, R.id.w_q2));
    assertEquals("A) x   B) y", text(v, R.id.w_opts));
    assertEquals("\u2211 कार्य:  W = F·s", text(v, R.id.w_formula));
  }

  @Test public void alarmRedrawsPlacedWidgetWithChangedData() throws Exception {
    // The widget is drawn before the cache changes. The new row has no start, but with one row any
    // day count mod 1 gives 0, so "changed" must show once the broadcast redraws.
    int id = am.createWidget(DailyWidget.class, R.layout.widget_daily);
    DataTest.cache(app, "{\"q\":[[\"p\",\"changed\",\"\",[]]]}");
    app.sendBroadcast(new Intent(Daily.ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("changed", text(am.getViewFor(id), R.id.w_q1));
  }

  @Test public void quickToolsButtonsOpenTheirPages() {
    View v = am.getViewFor(am.createWidget(QuickWidget.class, R.layout.widget_quick));
    // The ids and pages are parallel arrays, so the order of each must match.
    int[] ids = {R.id.q_conv, R.id.q_form, R.id.q_daily, R.id.q_measure, R.id.q_circuit};
    String[] pages = {"/converter", "/formulas", "/daily", "/measure?live=1", "/circuit"};
    for (int k = 0; k < ids.length; k++) {
      v.findViewById(ids[k]).performClick();
      // Each started intent is consumed, so each click is checked on its own. The query in the
      // measure page is kept as part of the URL.
      assertEquals(BuildConfig.SITE + pages[k], shadowOf(app).getNextStartedActivity().getDataString());
    }
  }
}
