/*
 * Sends the daily and boot broadcasts through the app's receiver and checks what gets posted or
 * armed. Each test broadcasts an intent, idles the main looper so the receiver runs, then reads
 * the shadow notification and alarm managers. The tests cover one post per day, the switched-off
 * case, the case with no permission, and re-arming after a reboot. Expected question text comes
 * from WidgetTest.row, so the checks follow the bundled data and not fixed strings.
 */
package com.bridania.quantix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.time.LocalDate;
import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DailyReceiverTest {
  final Application app = RuntimeEnvironment.getApplication();
  final NotificationManager nm = app.getSystemService(NotificationManager.class);
  final ShadowNotificationManager posted = shadowOf(nm);
  final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

  /**
   * The broadcast is only queued on the main looper, so idling runs the receiver before the caller
   * asserts anything.
   */
  void send(String action) {
    app.sendBroadcast(new Intent(action));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test public void dailyBroadcastPostsTodaysQuestionOncePerDay() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    send(Daily.ACTION);
    // The daily post uses id 7. If nothing was posted this is null and the next line throws.
    Notification n = posted.getNotification(7);
    assertEquals("Today's question", n.extras.getCharSequence(Notification.EXTRA_TITLE));
    JSONArray q = WidgetTest.row(app, "q");
    String big = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    // Row index 1 must appear, then a newline, then option A from the options array at index 3.
    // The next check requires the index 2 text to come after it.
    assertTrue(big, big.indexOf(q.getString(1) + "\nA) " + q.getJSONArray(3).getString(0)) >= 0);
    assertTrue(big, big.indexOf(q.getString(2)) > big.indexOf(q.getString(1)));
    // Both the tap and the first action open the site's daily page, with today's ISO date as the
    // fragment.
    String page = BuildConfig.SITE + "/daily#" + LocalDate.now();
    assertEquals(page, shadowOf(n.contentIntent).getSavedIntent().getDataString());
    assertEquals(page, shadowOf(n.actions[0].actionIntent).getSavedIntent().getDataString());
    // A second broadcast on the same day posts nothing, because the day is already marked shown.
    // Passing true to notifyToday posts anyway.
    nm.cancelAll();
    send(Daily.ACTION);
    assertEquals(0, posted.size());
    Daily.notifyToday(app, true);
    assertEquals(1, posted.size());
  }

  @Test public void switchedOffPostsNothingAndCancelsTheAlarm() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    Daily.schedule(app);
    // The alarm was armed just above. Switching off must stop the post and also clear that alarm.
    Daily.prefs(app).edit().putBoolean("on", false).commit();
    send(Daily.ACTION);
    assertEquals(0, posted.size());
    assertNull(alarms.peekNextScheduledAlarm());
  }

  /**
   * No permission is granted here, so "shown" must stay unset and a later permitted broadcast that
   * day can still post.
   */
  @Test public void withoutPermissionNothingIsPostedAndShownStaysUnset() {
    send(Daily.ACTION);
    assertEquals(0, posted.size());
    assertFalse(Daily.prefs(app).contains("shown"));
  }

  /**
   * Suppose it is 14:30:15. Shift +1 expects today at 15:30:00, which is still ahead. Shift -1
   * stores 13:30, which has passed, so 131 moves the expectation to tomorrow. Seconds and millis
   * are zeroed because the alarm is expected on the whole minute.
   */
  @Test public void rebootArmsChosenTimeTodayWhenAheadElseTomorrow() {
    for (int shift : new int[] {1, -1}) {
      Calendar t = Calendar.getInstance();
      t.add(Calendar.HOUR_OF_DAY, shift);
      t.set(Calendar.SECOND, 0);
      t.set(Calendar.MILLISECOND, 0);
      Daily.prefs(app).edit().putInt("h", t.get(Calendar.HOUR_OF_DAY))
          .putInt("m", t.get(Calendar.MINUTE)).commit();
      if (shift < 0) t.add(Calendar.DATE, 1);
      send(Intent.ACTION_BOOT_COMPLETED);
      assertEquals(t.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }
  }
}
