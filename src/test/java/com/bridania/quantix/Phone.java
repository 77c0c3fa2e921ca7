/*
 * The start, not a test (Surefire's default run leaves it out): runs the app in Robolectric as the
 * phone would and prints what the phone shows. Run with: mvn test -Dtest=Phone
 * (-Dsite=URL first refreshes the questions from that site, as the app does from its own).
 */
package com.bridania.quantix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class Phone {
  final Application app = RuntimeEnvironment.getApplication();

  @Test public void run() throws Exception {
    // Granted first so the alarm fired below can post its notification.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // setup runs onCreate, which arms the alarm read at 316.
    MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    say("page loaded: " + shadowOf(a.web).getLastLoadedUrl());
    AppWidgetManager am = AppWidgetManager.getInstance(app);
    // The widgets are placed before the refresh so updateWidgets has views to redraw.
    int daily = shadowOf(am).createWidget(DailyWidget.class, R.layout.widget_daily);
    int quick = shadowOf(am).createWidget(QuickWidget.class, R.layout.widget_quick);
    // Set with -Dsite. Without it the data stays as cached or bundled.
    String site = System.getProperty("site");
    if (site != null) {
      boolean changed = Daily.refresh(app, site);
      say("refresh from " + site + ": " + (changed ? "new questions" : "unchanged"));
      if (changed) Daily.updateWidgets(app);
    }
    ShadowAlarmManager.ScheduledAlarm alarm =
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    if (alarm == null) {
      say("no alarm armed");
    } else {
      say("alarm armed for: " + new Date(alarm.triggerAtTime));
      // Fires the alarm's PendingIntent as the system would at trigger time. The idle that follows
      // lets the receiver post and redraw.
      alarm.operation.send();
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Id 7 is the daily notification's id, as DailyReceiverTest checks.
    Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
    if (n == null) {
      say("no notification");
    } else {
      say("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
      say(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }
    say("-- daily widget");
    show(shadowOf(am).getViewFor(daily));
    say("-- quick tools widget");
    show(shadowOf(am).getViewFor(quick));
  }

  /** Prints each text view and, for each tappable view, the page its tap opens. */
  private void show(View v) {
    if (v instanceof TextView) say("  " + ((TextView) v).getText());
    // performClick fires the view's PendingIntent. getNextStartedActivity consumes the started
    // intent, so each tap reports only its own page, or "nothing" if no intent was started.
    if (v.hasOnClickListeners()) {
      v.performClick();
      Intent i = shadowOf(app).getNextStartedActivity();
      say("  tap opens: " + (i == null ? "nothing" : i.getData()));
    }
    // Walks depth-first, so the text is printed in layout order.
    if (v instanceof ViewGroup) {
      for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) show(((ViewGroup) v).getChildAt(k));
    }
  }

  private static void say(String s) { System.out.println(s); }
}
