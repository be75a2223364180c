/*
 * Logs players in with Facebook and passes their profile to native code, and also handles game
 * requests, sharing and feedback email. Login works in these steps: connectFB either uses the
 * current token or starts LoginManager. The login activity's result comes back through
 * onActivityResult to the callback registered in onCreate. That callback calls
 * fetchFacebookProfile, which reads the player's profile with a Graph request and posts it to the
 * GL thread. Share texts always end with the store link, and feedback opens a mail app addressed
 * to the support address.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cylarel.battletext.BuildConfig;
import com.cylarel.battletext.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Facebook login, game requests and app events, and sharing and feedback through other apps.
 * Login results reach native code only on success; cancel and error send nothing.
 */
public abstract class SocialActivity extends FirebaseHelper {
    /**
     * Store page link added to the end of every share text.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;
    private CallbackManager mCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        // The callback is registered once for each activity creation, before any login can start.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                fetchFacebookProfile(result.getAccessToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(@NonNull FacebookException error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login activity's result would never reach the registered
        // callback.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a current token the profile is read at once. Without one, auto-login does nothing and
     * a player's login asks for public_profile and email.
     */
    public void connectFB(boolean isAutoLogin) {
        // Posted to the UI thread, where LoginManager starts its login activity and the token is
        // read.
        runOnUiThread(() -> {
            AccessToken token = AccessToken.getCurrentAccessToken();
            // An expired token is treated the same as having no token.
            if (token != null && !token.isExpired()) {
                fetchFacebookProfile(token);
            } else if (!isAutoLogin) {
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    /**
     * Account Kit no longer exists; its login is Facebook's.
     */
    public void loginWithAccountKit(boolean autoLogin) {
        connectFB(autoLogin);
    }

    private void fetchFacebookProfile(AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, (me, response) -> {
            // A failed request gives no profile, so native code hears nothing.
            if (me == null) {
                return;
            }
            JSONObject picture = me.optJSONObject("picture");
            JSONObject pictureData = picture == null ? null : picture.optJSONObject("data");
            // If the picture or its data is missing, the image URL is sent as an empty string.
            String imageUrl = pictureData == null ? "" : pictureData.optString("url");
            String uid = me.optString("id");
            String name = me.optString("name");
            // optString gives an empty string for a field that is missing, such as an email the
            // player didn't share.
            String email = me.optString("email");
            // The token string goes along so native code can use the login.
            runOnGLThread(() -> JNIHelper.handleFacebookConnectSuccess(uid, name, email, imageUrl, token.getToken()));
        });
        Bundle parameters = new Bundle();
        // Asks for these fields only; the picture is requested at its large size.
        parameters.putString("fields", "id,name,email,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void inviteFriends() {
        runOnUiThread(() -> new GameRequestDialog(this).show(new GameRequestContent.Builder()
                .setMessage(getString(R.string.invite_message))
                .build()));
    }

    /**
     * id picks the text of share_texts; an id out of range takes the first.
     */
    public void shareApp(int id) {
        String[] texts = getResources().getStringArray(R.array.share_texts);
        // Example: with three texts, id 1 takes texts[1], while id 5 or -1 takes texts[0]. One
        // space and the store link follow.
        share(texts[id >= 0 && id < texts.length ? id : 0] + " " + STORE_LINK);
    }

    public void sendIDToFriend(String friendID) {
        // friendID fills the placeholder of send_id_text.
        share(getString(R.string.send_id_text, friendID) + " " + STORE_LINK);
    }

    private void share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser with no title lets the player pick which app shares the text.
        startActivity(Intent.createChooser(intent, null));
    }

    public void sendFeedback(String sender, String senderEmail, String message, String subject) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Example body: "Ann <ann@x>", a blank line, then the message.
        intent.putExtra(Intent.EXTRA_TEXT, sender + " <" + senderEmail + ">\n\n" + message);
        startActivity(intent);
    }
}
