/*
 * Supplies the daily practice question and formula and delivers them through a notification and a
 * home-screen widget. The question data is read from a cached JSON file in app storage, which
 * refresh overwrites only with a valid, changed server copy; when that file is missing or
 * unreadable, the bundled snapshot is used instead. One index is derived from days elapsed since
 * the data's "start" date, and each list (questions, formulas) is cycled with it. schedule arms a
 * single alarm that DailyReceiver handles, and notifyToday records the date it last posted so the
 * notification appears once per day.
 */
package com.bridania.quantix;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/** Daily practice-question support: local JSON cache, English/Hindi formatting, the daily
 *  notification, its alarm schedule, and home-screen widget refresh. Questions come from the
 *  server (/web/daily_questions.json), with a snapshot bundled in assets/site/. */
final class Daily {
  static final String ACTION = "com.example.quantix.DAILY";
  static final String CHANNEL = "daily";
  static final String PREFS = "daily";
  private static final String FILE = "daily_questions.json";
  /**
   * Option labels; a row can label at most four options, since a fifth index would run past this
   * array.
   */
  private static final String[] LET = {"A", "B", "C", "D"};

  private Daily() {}

  static SharedPreferences prefs(Context c) {
    return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  /**
   * Defaults are notifications enabled at 8:00 until preferences "on", "h" and "m" are written.
   */
  static boolean on(Context c) { return prefs(c).getBoolean("on", true); }
  static int hour(Context c) { return prefs(c).getInt("h", 8); }
  static int minute(Context c) { return prefs(c).getInt("m", 0); }

  static boolean hindi(Context c) {
    // Only the first configured locale is checked, so Hindi must be the primary language.
    return "hi".equals(c.getResources().getConfiguration().getLocales().get(0).getLanguage());
  }

  private static String read(InputStream in) throws Exception {
    // The try-with-resources closes the caller's stream, including the HTTP and asset streams
    // passed in.
    try (in) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[8192]; int n;
      while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
      return bos.toString("UTF-8");
    }
  }

  /** Cached file, else the bundled snapshot, else null. */
  static JSONObject data(Context c) {
    File f = new File(c.getFilesDir(), FILE);
    if (f.exists()) {
      // A corrupt cache is skipped silently and the bundled snapshot is used instead.
      try { return new JSONObject(read(new FileInputStream(f))); } catch (Exception ignored) {}
    }
    try {
      JSONObject idx = new JSONObject(read(c.getAssets().open("site/index.json")));
      // The index maps each site path to an array whose first entry is the asset-relative file
      // name.
      String path = idx.getJSONArray("/web/daily_questions.json").getString(0);
      return new JSONObject(read(c.getAssets().open("site/" + path)));
    } catch (Exception ignored) { return null; }
  }

  /** Pull the latest questions; throws nothing, quits silently offline. @return true if changed. */
  static boolean refresh(Context c, String site) {
    try {
      HttpURLConnection conn = (HttpURLConnection)
          new URL(site + "/web/daily_questions.json").openConnection();
      conn.setConnectTimeout(8000);
      conn.setReadTimeout(8000);
      String body = read(conn.getInputStream());
      JSONObject probe = new JSONObject(body);
      // A body without a non-empty "q" array is rejected, so an error page or empty reply never
      // replaces a good cache.
      if (probe.optJSONArray("q") == null || probe.getJSONArray("q").length() == 0) return false;
      File f = new File(c.getFilesDir(), FILE);
      // An identical body counts as unchanged, so callers can skip redrawing.
      if (f.exists() && read(new FileInputStream(f)).equals(body)) return false;
      try (FileOutputStream out = new FileOutputStream(f)) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      return true;
    } catch (Exception ignored) {
      return false;
    }
  }

  /** Device-local date as yyyy-MM-dd. */
  static String todayKey() {
    Calendar t = Calendar.getInstance();
    return String.format(Locale.ROOT, "%04d-%02d-%02d",
        t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH));
  }

  private static long utcDay(int y, int m, int d) {
    GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    c.clear(); c.set(y, m - 1, d);
    // Converting in UTC makes every day exactly 86400000 ms, so the division yields whole day
    // numbers unaffected by daylight-saving shifts.
    return c.getTimeInMillis() / 86400000L;
  }

  /** Today's position in the cyclic rotation, counted in days from "start". */
  static int todayIndex(JSONObject data, int size) {
    String[] s = data.optString("start", "2026-11-01").split("-");
    Calendar t = Calendar.getInstance();
    long off = utcDay(t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1,
                            t.get(Calendar.DAY_OF_MONTH))
              - utcDay(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
    // The double modulo keeps dates before "start" in range: off = -3 with size 10 gives -3 % 10 =
    // -3, then (-3 + 10) % 10 = 7.
    return (int) (((off % size) + size) % size);
  }

  /** Today's question row: [subject, q_en, q_hi, opts(, opts_hi)] or null. */
  static JSONArray question(JSONObject data) {
    try {
      JSONArray rows = data.getJSONArray("q");
      // An empty list makes todayIndex divide by zero, and that exception returns null like a
      // missing key.
      return rows.getJSONArray(todayIndex(data, rows.length()));
    } catch (Exception e) { return null; }
  }

  /** Today's rotating formula [name_en, name_hi, formula] or null; same date space, own cycle. */
  static JSONArray formula(JSONObject data) {
    try {
      JSONArray rows = data.getJSONArray("formulas");
      // Uses the same day offset as questions but the formulas' own length, so both lists wrap
      // independently.
      return rows.getJSONArray(todayIndex(data, rows.length()));
    } catch (Exception e) { return null; }
  }

  static String options(JSONArray q, boolean hi) {
    // isNull is also true past the end of the row, so a four-element row shows English options.
    int at = hi && !q.isNull(4) ? 4 : 3; // opts_hi falls back to English automatically
    JSONArray opts = q.optJSONArray(at);
    StringBuilder s = new StringBuilder();
    for (int i = 0; opts != null && i < opts.length(); i++) {
      if (i > 0) s.append("   ");
      s.append(LET[i]).append(") ").append(opts.optString(i));
    }
    return s.toString();
  }

  static String subject(JSONArray q, boolean hi) {
    switch (q.optString(0)) {
      case "p": return hi ? "भौतिकी" : "Physics";
      case "b": return hi ? "जीव विज्ञान" : "Biology";
      // Any code other than "p" or "b", including a missing one, is labelled Chemistry.
      default:  return hi ? "रसायन" : "Chemistry";
    }
  }

  /** PendingIntent that opens a path of the site in MainActivity. */
  static PendingIntent openPage(Context c, String path, int rq) {
    Intent i = new Intent(Intent.ACTION_VIEW,
        Uri.parse(BuildConfig.SITE + path), c, MainActivity.class);
    // CLEAR_TOP reuses an open MainActivity instead of stacking a new one on each tap.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Taps with the same path share one URI, so the request code keeps their PendingIntents apart;
    // UPDATE_CURRENT refreshes an existing match in place.
    return PendingIntent.getActivity(c, rq, i,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /** Arms the one-shot alarm for the next chosen time; the receiver re-arms it after each fire. */
  static void schedule(Context c) {
    AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
    if (am == null) return;
    Intent i = new Intent(c, DailyReceiver.class).setAction(ACTION);
    PendingIntent p = PendingIntent.getBroadcast(c, 7, i,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    // The same request code and intent match any earlier alarm, so cancelling first removes the
    // old time before a change or a disable.
    am.cancel(p);
    if (!on(c)) return;
    Calendar t = Calendar.getInstance();
    t.set(Calendar.HOUR_OF_DAY, hour(c));
    t.set(Calendar.MINUTE, minute(c));
    t.set(Calendar.SECOND, 0);
    t.set(Calendar.MILLISECOND, 0);
    // A time already past or within 15 s moves to tomorrow. When the alarm fires at 8:00:00 and
    // the receiver re-arms, 8:00 today is not later than now + 15 s, so the next alarm is set a
    // day ahead rather than firing again at once.
    if (t.getTimeInMillis() <= System.currentTimeMillis() + 15000) t.add(Calendar.DATE, 1);
    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, t.getTimeInMillis(), p);
  }

  static boolean canNotify(Context c) {
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions always pass.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        || c.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED;
  }

  /** Posts today's question notification, at most once per day unless forced. */
  static void notifyToday(Context c, boolean force) {
    String today = todayKey();
    // force skips the once-per-day check; the stored date is compared as text in the yyyy-MM-dd
    // form from todayKey.
    if (!force && today.equals(prefs(c).getString("shown", ""))) return;
    JSONObject d = data(c);
    JSONArray q = (d == null) ? null : question(d);
    if (q != null && canNotify(c)) {
      NotificationManager nm = (NotificationManager)
          c.getSystemService(Context.NOTIFICATION_SERVICE);
      if (nm == null) return;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel ch = new NotificationChannel(
            CHANNEL, c.getString(R.string.ch_daily), NotificationManager.IMPORTANCE_DEFAULT);
        ch.setDescription(c.getString(R.string.ch_daily_desc));
        // The channel is recreated on every post; registering an existing channel id leaves the
        // user's settings for it in place.
        nm.createNotificationChannel(ch);
      }
      boolean hi = hindi(c);
      String qq = hi ? q.optString(2) : q.optString(1);
      String qAlt = hi ? q.optString(1) : q.optString(2);
      StringBuilder big = new StringBuilder();
      // The expanded text shows the device language first and the other language second, each with
      // its own options.
      big.append("\uD83E\uDDE0 ").append(subject(q, hi)).append(" \u00b7 ").append(subject(q, !hi))
         .append("\n\n").append(qq).append('\n').append(options(q, hi))
         .append("\n\n").append(qAlt).append('\n').append(options(q, !hi))
         .append("\n\n").append(c.getString(R.string.notif_tap));
      Notification.Builder b = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          ? new Notification.Builder(c, CHANNEL)
          : new Notification.Builder(c);
      b.setSmallIcon(R.drawable.ic_notify)
          .setColor(0xFF0284C7)
          .setContentTitle(c.getString(R.string.notif_title))
          .setContentText(qq)
          .setStyle(new Notification.BigTextStyle().bigText(big))
          .setContentIntent(openPage(c, "/daily#" + today, 70))
          .addAction(new Notification.Action.Builder(null, c.getString(R.string.notif_answer),
              openPage(c, "/daily#" + today, 71)).build())
          .setAutoCancel(true);
      try {
        // A fixed id replaces the previous day's notification instead of stacking.
        nm.notify(7, b.build());
        // The date is stored only after a successful post, so a failed or denied attempt is
        // retried on the next call.
        prefs(c).edit().putString("shown", today).apply();
      } catch (SecurityException ignored) {}
    }
  }

  static void updateWidgets(Context c) {
    AppWidgetManager am = AppWidgetManager.getInstance(c);
    int[] ids = am.getAppWidgetIds(new ComponentName(c, DailyWidget.class));
    // Skipped when no widget instance is placed.
    if (ids.length > 0) DailyWidget.draw(c, am, ids);
  }
}
