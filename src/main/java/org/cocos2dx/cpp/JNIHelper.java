/*
 * Static entry points the native game code calls into, each forwarding to the current
 * GameActivity, the Facebook SDK or Android services, plus native callbacks that Java code invokes
 * to report results back to the game. Most methods look up GameActivity.getActivity() on every
 * call. Some return early when it is null, and others call through it directly. Event logging runs
 * on the UI thread, while the install link and the two local-push schedulers post to the
 * activity's mHandler. The schedulers pair with LocalPushReceiver, which turns the fired
 * broadcasts into notifications.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JNIHelper {
    /**
     * Logs an event through the Facebook AppEventsLogger. The parameters argument is a JSON object
     * string whose flat values become Bundle entries, and the work is queued on the activity's UI
     * thread.
     */
    public static void trackEvent(final String event, final String parameters) {
        final GameActivity activity = GameActivity.getActivity();
        if (activity == null) {
            return;
        }
        
        activity.runOnUiThread(() -> {
            try {
                AppEventsLogger logger = AppEventsLogger.newLogger(activity);

                // Any name containing "funnel:" is logged with no parameters after its first seven
                // characters are dropped, so "funnel:tutorial" logs "tutorial".
                if (event.contains("funnel:")) {
                    logger.logEvent(event.substring("funnel:".length()));
                    return;
                }

                // Null or empty parameters log the bare event name.
                if (TextUtils.isEmpty(parameters)) {
                    logger.logEvent(event);
                    return;
                }

                JSONObject json = new JSONObject(parameters);
                Iterator<String> iterator = json.keys();
                Bundle params = new Bundle();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Only String, Integer, Double and Boolean values are copied. Nested objects,
                    // arrays and JSON null match none of these branches and are left out of the
                    // Bundle.
                    Class<?> cls = json.get(key).getClass();

                    if (cls == String.class) {
                        params.putString(key, json.getString(key));
                    }
                    else if (cls == Integer.class) {
                        params.putInt(key, json.getInt(key));
                    }
                    else if (cls == Double.class) {
                        params.putDouble(key, json.getDouble(key));
                    }
                    else if (cls == Boolean.class) {
                        params.putBoolean(key, json.getBoolean(key));
                    }
                }

                logger.logEvent(event, params);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public static void trackGameEnd() {
        
    }
    
    public static int getPlatform() {
        return 2;
    }
    
    public static void connectFacebook(boolean isAutoLogin) {
        GameActivity.getActivity().connectFB(isAutoLogin);
    }
    
    public static void inviteFriends() {
        GameActivity.getActivity().inviteFriends();
    }
    
    /**
     * Reads the Facebook SDK's current token, so it needs no activity. The result is true only for
     * a non-null, unexpired token.
     */
    public static boolean isFBConnected() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return (token != null) && !token.isExpired();
    }
    
    public static boolean isBotJumpInstalled() {
        GameActivity activity = GameActivity.getActivity();
        if (activity == null) {
            return false;
        }
        
        return activity.isPackageInstalled("com.cylarel.botjump");
    }
    
    public static void installBotJump() {
        GameActivity activity = GameActivity.getActivity();
        if (activity == null) {
            return;
        }
        
        activity.mHandler.post(() -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cylarel.botjump"))));
    }

    public static void restoreUserData(final String userID) {
        GameActivity.getActivity().restoreUserData(userID);
    }

    /**
     * The JSON is parsed first, so malformed input is printed and nothing is saved.
     */
    public static void saveUserDataToCloud(final String userID, final String json) {
        try {
            final JSONObject obj = new JSONObject(json);
            GameActivity.getActivity().saveUserData(userID, obj);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }
    
    public static void getPlayerData(final String userID) {
        GameActivity.getActivity().fetchPlayerData(userID);
    }
    
    public static String getMessagingToken() {
        return GameActivity.getActivity().getFIRToken();
    }

    public static String getCountryCode() {
        // Returns the region code of the configuration's primary locale, which is empty when that
        // locale has no country.
        return GameActivity.getActivity().getResources().getConfiguration().locale.getCountry();
    }
    
    public static void engagementWithDecisionPoint(String decisionPoint, String variables) {
    }

    public static void assignReferenceNumber(String userID, String refID) {
        GameActivity activity = GameActivity.getActivity();
        if (activity == null) {
            return;
        }
        activity.assignReferenceNumber(userID, refID);
    }

    /// Call this to start sending local push notification when the game has full hearts
    public static void scheduleHeartFullPush(int nHearts) {
        GameActivity activity = GameActivity.getActivity();
        if (activity == null) {
            return;
        }

        // Runs one second later on mHandler. The target class and request code 1 identify the
        // PendingIntent, so cancel removes any alarm set by an earlier call before a new one is
        // set. A count below 1 only cancels.
        activity.mHandler.postDelayed(() -> {
            AlarmManager alarmMgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, LocalPushReceiver.class);
            intent.putExtra("id", "heart-full");
            PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, 1, intent, PendingIntent.FLAG_MUTABLE);

            alarmMgr.cancel(alarmIntent);
            if (nHearts < 1)
                return;

            // Schedule local alarm
            final int ONE_SECOND = 1000;
            // The delay is nHearts seconds of elapsed realtime, so 90 gives 90,000 ms.
            // ELAPSED_REALTIME does not wake the device, so delivery can wait until it is awake.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + (nHearts * ONE_SECOND),
                    alarmIntent);

        }, 1000);
    }

    /// Call this with the hours remaining until the daily challenges expire
    public static void scheduleDailyChallengeExpirePush(int hoursRemaining) {
        GameActivity activity = GameActivity.getActivity();
        if (activity == null) {
            return;
        }

        // Runs two seconds later on mHandler. As with the heart alarm, cancel first clears any
        // earlier alarm, and zero or negative hours leave none set.
        activity.mHandler.postDelayed(() -> {
            AlarmManager alarmMgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, LocalPushReceiver.class);
            intent.putExtra("id", "daily-challenge-expire");
            // Its own request code: with 1, the heart-full alarm's PendingIntent would be reused.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, 2, intent, PendingIntent.FLAG_MUTABLE);

            alarmMgr.cancel(alarmIntent);
            if (hoursRemaining <= 0)
                return;

            // Schedule local alarm one hour before expiry
            final int ONE_SECOND = 1000;
            // With hoursRemaining 3 the delay is (10800 + 10 - 3600) * 1000 = 7,210,000 ms, two
            // hours and ten seconds. With hoursRemaining 1 it is ten seconds.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + ((hoursRemaining * 3600 + 10 - 3600) * ONE_SECOND), // add 10 secs just in case
                    alarmIntent);

        }, 2000);
    }

    public static void loginWithAccountKit(boolean autoLogin) {
        GameActivity activity = GameActivity.getActivity();
        if (activity == null) {
            return;
        }
        activity.loginWithAccountKit(autoLogin);
    }

    public static void trackFirebaseEvent(final String event, final String params) {
        // The event name and params go to trackFirebaseEvent, but only the name goes to
        // trackAdjustEvent.
        GameActivity.getActivity().trackFirebaseEvent(event, params);
        GameActivity.getActivity().trackAdjustEvent(event);
    }

    public static void trackEventDDNA(final String name, String params) {
        GameActivity.getActivity().trackEventDDNA(name, params);
    }

    public static void requestData() {
        GameActivity.getActivity().requestData();
    }

    public static void notifyConsent(int value) {
        GameActivity.getActivity().handleUserConsent(value);
    }

    public static String getTimeStamp() {
        return GameActivity.getActivity().getUTCTimestamp();
    }

    // Native functions
    public static native void handleFacebookConnectSuccess(String uid, String name, String email, String imageUrl, String token);
    /**
     * These bodies come from the loaded native library, and Java code calls them to hand results
     * back to the game. Calling one before the library is loaded throws UnsatisfiedLinkError.
     */
    public static native void handleSavePlayerData(String playerData, String milestoneTime);
    public static native void handleInterstitialDidShow();
    public static native void handleWatchVideoCompleted();
    public static native void handleRestoreUserData(String userData);
    public static native void handleIAPComplete(int code);
    public static native void handlePromptConsent();
    public static native void handleReferenceNumberAssigned(String refNumber);
    public static native void handleShowInvitationDialog();
    public static native void handleSearchResultFailed();
    public static native void handleGameParameterChanged(String key, String value);
    public static native void handleRemoteConfig(String data);
    public static native void handleDownloadTaskCompleted();
    public static native void handleDDNADeepLink(String link);

    public static void downloadFile(final String filepath, final String url) {
        final GameActivity activity = GameActivity.getActivity();
        if (activity == null) {
            return;
        }

        // The activity method takes the url first and the filepath second, the reverse of this
        // method's parameters.
        activity.downloadFile(url, filepath);
    }

    public static String getUUID() {
        UUID uuid = UUID.randomUUID();

        // Hashes the random UUID's string to an int and prefixes "a", giving a short ID of "a"
        // plus up to ten digits. Different UUIDs can hash to the same int, so the result carries
        // less randomness than the UUID.
        return "a" + Math.abs(uuid.toString().hashCode());
    }

    public static void startPurchase(String sku, String token) {
        GameActivity.getActivity().startPurchase(sku, token);
    }

    public static void restorePurchases() {
        GameActivity.getActivity().restorePurchases();
    }

    public static boolean isRewardVideoAvailable() {
        return GameActivity.getActivity().isRewardVideoAvailable();
    }

    public static String getPendingMPInvitation() {
        return GameActivity.getActivity().getPendingInvitationData();
    }

    public static void showRewardVideo(String placement) {
        GameActivity.getActivity().showRewardVideo(placement);
    }

    public static void shareApp(int id) {
        GameActivity.getActivity().shareApp(id);
    }

    public static void sendFeedback(String sender, String senderEmail, String message, String subject) {
        GameActivity activity = GameActivity.getActivity();
        if (activity != null) {
            activity.sendFeedback(sender, senderEmail, message, subject);
        }
    }

    public static void showFullscreenAd(String placement) {
        GameActivity activity = GameActivity.getActivity();
        if (activity != null) {
            activity.showInterstitial(placement);
        }
    }

    public static void notifyWord(String word) {
        GameActivity activity = GameActivity.getActivity();
        if (activity != null) {
            activity.addTypedWords(word);
        }
    }

    public static void rateApp() {
        GameActivity activity = GameActivity.getActivity();
        if (activity != null) {
            activity.rateApp();
        }
    }

    public static void sendIDToFriend(String friendID) {
        GameActivity activity = GameActivity.getActivity();
        if (activity == null) {
            return;
        }
        activity.sendIDToFriend(friendID);
    }

    public static void searchFriend(String friendID) {
        GameActivity activity = GameActivity.getActivity();
        if (activity == null) {
            return;
        }
        activity.searchFriend(friendID);
    }
}
