/*
 * Starts MainActivity through the Robolectric lifecycle and checks the first page it loads, the
 * alarm it arms and the permission it requests. A page intent from Daily.openPage must load its
 * URL, and a later one must reach the same activity through onNewIntent.
 */
package com.bridania.quantix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  final Application app = RuntimeEnvironment.getApplication();

  @Test public void launcherStartLoadsSiteArmsAlarmAndAsksToNotify() {
    // The launcher intent has no data, so load falls back to the site's home.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    assertEquals(BuildConfig.SITE, shadowOf(a.web).getLastLoadedUrl());
    // onCreate calls Daily.schedule, so an alarm must be pending.
    assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    // The permission is not granted in this test, so canNotify is false and onCreate asks for it.
    assertEquals(Manifest.permission.POST_NOTIFICATIONS,
        shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test public void pageLoadsItsUrlAndOpenActivityLoadsTheNext() throws Exception {
    // openPage returns a PendingIntent; the shadow gives back the Intent it would start.
    Intent in = shadowOf(Daily.openPage(app, "/formulas", 1)).getSavedIntent();
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, in).setup();
    assertEquals(BuildConfig.SITE + "/formulas", shadowOf(c.get().web).getLastLoadedUrl());
    // CLEAR_TOP reuses the open activity only when it is singleTop.
    ActivityInfo ai = app.getPackageManager()
        .getActivityInfo(new ComponentName(app, MainActivity.class), 0);
    // The launch mode is read from the manifest.
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, ai.launchMode);
    // newIntent delivers the intent to the same instance, which runs onNewIntent and then load.
    c.newIntent(shadowOf(Daily.openPage(app, "/circuit", 2)).getSavedIntent());
    assertEquals(BuildConfig.SITE + "/circuit", shadowOf(c.get().web).getLastLoadedUrl());
  }
}
