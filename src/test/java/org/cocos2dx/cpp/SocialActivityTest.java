/*
 * Drives the social entry points of JNIHelper under Robolectric: Facebook login and invites, app
 * event logging, connection state, share choosers and the feedback mail. Each test first grants
 * INTERNET, starts the game and clears the current Facebook token. Shares and mail are read as the
 * application's next started activity, and Facebook screens from the game activity after
 * Game.idle(0).
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Android grants the manifest's INTERNET at install; Robolectric only when asked.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Game.start();
        // Cleared in every setup so that no test inherits a login from another, which
        // isFBConnected and the automatic login rely on.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Each call takes the application's next started activity, so two shares in one test are read
     * by two calls, in order.
     */
    private Intent shared() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send;
    }

    private Intent facebookActivityStarted() {
        // Idles first, then reads GameActivity's own started activities rather than the
        // application's, since that is where the Facebook screen is expected.
        Game.idle(0);
        Intent intent = shadowOf(GameActivity.getActivity()).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void loginOpensFacebookUnlessAutomatic() {
        JNIHelper.connectFacebook(true);
        Game.idle(0);
        // With automatic set and no current token, no screen may be started.
        assertNull(shadowOf(GameActivity.getActivity()).getNextStartedActivity());
        JNIHelper.loginWithAccountKit(false);
        facebookActivityStarted();
    }

    @Test
    public void inviteOpensTheGameRequestDialog() {
        JNIHelper.inviteFriends();
        assertTrue(facebookActivityStarted().getExtras().toString().contains("action=apprequests"));
    }

    @Test
    public void appEventsReachTheLogger() {
        // Debug mode plus APP_EVENTS logging makes the Facebook SDK write each app event to the
        // log, which ShadowLog collects.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // Expected as the event name tutorial, the part after the colon.
        JNIHelper.trackEvent("funnel:tutorial", null);
        JNIHelper.trackEvent("word", "{\"length\":5,\"skip\":null}");
        Game.idle(0);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString(), log.toString().contains("\"_eventName\":\"tutorial\""));
        // (?s) lets the pattern span log lines while [^\n]* keeps the check on the event's own
        // line; 5 must arrive as the string "5" followed directly by the closing brace, so the
        // null skip is not logged after it.
        assertTrue(log.toString(), log.toString().matches("(?s).*\"_eventName\":\"word\"[^\n]*\"length\":\"5\"}.*"));
    }

    @Test
    public void connectedMeansACurrentToken() {
        assertFalse(JNIHelper.isFBConnected());
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "uid",
                Collections.singletonList("public_profile"), null, null, null, null, null, null, null));
        assertTrue(JNIHelper.isFBConnected());
    }

    @Test
    public void shareAppCarriesTheStoreLink() {
        JNIHelper.shareApp(1);
        // Index 1 gives share_texts[1], a space and the app's Play store link.
        assertEquals(app.getResources().getStringArray(com.cylarel.battletext.R.array.share_texts)[1]
                + " https://play.google.com/store/apps/details?id=com.cylarel.battletext", shared().getStringExtra(Intent.EXTRA_TEXT));
        JNIHelper.shareApp(9);
        // The test expects an index of 9 to still give text beginning with share_texts[0].
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getResources().getStringArray(com.cylarel.battletext.R.array.share_texts)[0]));
    }

    @Test
    public void idIsSentToAFriend() {
        JNIHelper.sendIDToFriend("R77");
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).contains("R77"));
    }

    @Test
    public void feedbackIsMailedToSupport() {
        JNIHelper.sendFeedback("Ann", "ann@example.com", "Great game", "Hello");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Mail goes to support_email; the fourth argument is the subject, and the body is the
        // first argument, the second in angle brackets, a blank line, then the third.
        assertEquals("mailto:" + app.getString(com.cylarel.battletext.R.string.support_email), mail.getDataString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ann <ann@example.com>\n\nGreat game", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
