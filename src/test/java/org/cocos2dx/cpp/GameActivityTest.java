/*
 * Checks the start-up behaviour of PlatformActivity under Robolectric. This covers the consent
 * prompt by SIM country, the notification permission and channel, multiplayer invitations from
 * intents, the two local pushes, file download, and device queries. Most checks move the main
 * looper forward a set time with Game.idle and then read the native calls recorded so far. The
 * timings asserted here, 1 s for invitations and 1.5 s for the permission, are the delays that the
 * activity's posted work must keep.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The SIM country must be set before setup, so the activity sees it during creation. The
     * returned list is the live record, read after 3 s of delayed work.
     */
    private List<String> startInCountry(String simCountry) {
        ShadowJNIHelper.calls.clear();
        ActivityController<PlatformActivity> controller = Robolectric.buildActivity(PlatformActivity.class);
        TelephonyManager tm = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso(simCountry);
        controller.setup();
        Game.idle(3000);
        return ShadowJNIHelper.calls;
    }

    @Test
    public void consentIsPromptedOnTheFirstStartInTheEuOnly() {
        assertTrue(startInCountry("fr").contains("handlePromptConsent()"));
        // A second start in the same test doesn't prompt again, so the first prompt is remembered
        // between launches.
        assertFalse(startInCountry("fr").contains("handlePromptConsent()"));
    }

    @Test
    public void consentIsNeverPromptedOutsideTheEu() {
        assertFalse(startInCountry("us").contains("handlePromptConsent()"));
        // Outside the EU, neither the first start nor a later one prompts.
        assertFalse(startInCountry("us").contains("handlePromptConsent()"));
    }

    @Test
    public void notificationPermissionIsAskedThenTheChannelMade() {
        PlatformActivity activity = Game.start();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Game.idle(1400);
        // At 1.4 s after start, no permission has been asked for yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Game.idle(100);
        // By 1.5 s the notification permission has been asked, but no channel exists until the
        // answer arrives.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(nm.getNotificationChannel("default_notif"));

        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting the permission creates the default_notif channel.
        assertNotNull(nm.getNotificationChannel("default_notif"));
    }

    @Test
    public void grantedNotificationsGetTheChannelWithoutAsking() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PlatformActivity activity = Game.start();
        Game.idle(1500);
        // When the permission is already granted, nothing is asked and the channel is made anyway.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("default_notif"));
    }

    private static Intent invitation(String roomId) {
        // All extras are strings. xp and icon must come out as numbers in the pending invitation
        // JSON.
        return new Intent(RuntimeEnvironment.getApplication(), PlatformActivity.class)
                .putExtra("action", "multiplayer_invite").putExtra("roomId", roomId)
                .putExtra("id", "u7").putExtra("name", "Ann").putExtra("xp", "120").putExtra("icon", "3");
    }

    @Test
    public void invitationReachesTheGameOnce() {
        ActivityController<PlatformActivity> controller = Game.launch(invitation("room1"));
        Game.idle(900);
        // At 0.9 s the dialog call hasn't been made; at 1 s it has.
        assertFalse(ShadowJNIHelper.calls.contains("handleShowInvitationDialog()"));
        Game.idle(100);
        assertTrue(ShadowJNIHelper.calls.contains("handleShowInvitationDialog()"));
        assertEquals("{\"roomId\":\"room1\",\"opponentId\":\"u7\",\"opponentName\":\"Ann\",\"xp\":120,\"icon\":3}",
                JNIHelper.getPendingMPInvitation());
        // Reading the invitation clears it, so a second read gives an empty string.
        assertEquals("", JNIHelper.getPendingMPInvitation());

        ShadowJNIHelper.calls.clear();
        controller.newIntent(invitation("room2"));
        Game.idle(1000);
        // A new intent to the running activity replaces the pending invitation.
        assertTrue(JNIHelper.getPendingMPInvitation().contains("room2"));
        controller.newIntent(invitation(""));
        Game.idle(1000);
        // An invitation with an empty roomId is ignored, so only the room2 dialog call is
        // recorded.
        assertEquals(Collections.singletonList("handleShowInvitationDialog()"), ShadowJNIHelper.calls);
    }

    @Test
    public void bothLocalPushesFireTheirOwnNotification() {
        Game.start();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        JNIHelper.scheduleHeartFullPush(90);
        JNIHelper.scheduleDailyChallengeExpirePush(3);
        Game.idle(2000);
        // Both pushes are pending after 2 s, each as its own alarm.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Each was set when its delay ended: the heart-full one 1 s ago, the other one now.
        ShadowAlarmManager.ScheduledAlarm heart = alarms.peekNextScheduledAlarm();
        // The daily alarm is whichever scheduled alarm is not the next one due.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getScheduledAlarms().get(heart == alarms.getScheduledAlarms().get(0) ? 1 : 0);
        // ELAPSED_REALTIME alarms count from boot, so triggers are compared with elapsedRealtime.
        assertEquals(AlarmManager.ELAPSED_REALTIME, daily.getType());
        // A 90 s push set at 1 s has 89 s left at 2 s.
        assertEquals(89_000, heart.getTriggerAtMs() - SystemClock.elapsedRealtime());
        assertEquals(7_210_000, daily.getTriggerAtMs() - SystemClock.elapsedRealtime());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        alarms.fireAlarm(daily);
        Game.idle(0);
        // Firing the daily alarm posts a notification titled with the app name.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(com.cylarel.battletext.R.string.app_name), shadowOf(notification).getContentTitle());
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("Your Daily Challenges"));
        // Tapping the notification opens PlatformActivity.
        assertEquals(PlatformActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(heart);
        Game.idle(0);
        // The heart alarm posts its own notification, whose text mentions refilling.
        assertTrue(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString().contains("refilled"));
    }

    @Test
    public void aZeroCountOnlyCancelsThePush() {
        Game.start();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        JNIHelper.scheduleHeartFullPush(90);
        Game.idle(1000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        JNIHelper.scheduleHeartFullPush(0);
        Game.idle(1000);
        // Scheduling 0 removes the pending alarm and sets no new one.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void downloadWritesTheBodyToTheFile() throws Exception {
        // Port 0 lets the system pick a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = "word list".getBytes(StandardCharsets.UTF_8);
        server.createContext("/words.txt", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            PlatformActivity activity = Game.start();
            // Counts the dispatcher threads before any download, so only new ones are compared.
            long dispatchers = volleyDispatchers();
            File file = new File(activity.getFilesDir(), "words.txt");
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            awaitDownload(file.getPath(), url + "/words.txt");
            assertEquals("word list", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

            // A failed download ends the task too, and every download shares one queue's threads.
            awaitDownload(new File(activity.getFilesDir(), "gone.txt").getPath(), url + "/gone.txt");
            // Volley's default queue starts four network dispatchers, so a count of four means
            // both downloads used one queue.
            assertEquals(4, volleyDispatchers() - dispatchers);
        } finally {
            server.stop(0);
        }
    }

    private static void awaitDownload(String path, String url) throws InterruptedException {
        ShadowJNIHelper.calls.clear();
        JNIHelper.downloadFile(path, url);
        // Waits up to 100 × 50 ms = 5 s. The looper runs on each pass so the posted completion
        // call can be recorded.
        for (int i = 0; i < 100 && !ShadowJNIHelper.calls.contains("handleDownloadTaskCompleted()"); i++) {
            Thread.sleep(50);
            Game.idle(0);
        }
        // Fails if the completion call never arrived within that time.
        assertTrue(ShadowJNIHelper.calls.contains("handleDownloadTaskCompleted()"));
    }

    private static long volleyDispatchers() {
        // Counts live threads that are Volley network dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void deviceQueries() {
        Game.start();
        // Platform code 2 is what Android reports to native code.
        assertEquals(2, JNIHelper.getPlatform());
        assertEquals("US", JNIHelper.getCountryCode());
        // The id is "a" followed by digits only.
        assertTrue(JNIHelper.getUUID().matches("a\\d+"));

        assertFalse(JNIHelper.isBotJumpInstalled());
        PackageInfo botJump = new PackageInfo();
        botJump.packageName = "com.cylarel.botjump";
        shadowOf(app.getPackageManager()).installPackage(botJump);
        // The check is true only once the package manager lists that package.
        assertTrue(JNIHelper.isBotJumpInstalled());

        JNIHelper.installBotJump();
        Game.idle(0);
        // Installing opens that package's store page through a market URI.
        assertEquals("market://details?id=com.cylarel.botjump", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
