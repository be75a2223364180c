/*
 * Connects the game activity to Firebase analytics, anonymous auth, messaging, remote config and
 * the realtime database, and reports results to native code as JSON strings through JNIHelper on
 * the GL thread. onCreate initialises Firebase, then gets a messaging token and remote config. The
 * database methods post their work through mHandler and read or write under the users, references
 * and submitted_words paths. The messaging token in mFIRToken is shared: fetchFIRToken and
 * saveUserData both overwrite it, and getFIRToken reads it. searchFriend leads into
 * fetchPlayerData, so a found reference number ends in handleSavePlayerData.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FirebaseHelper extends DDNAActivity {

    /**
     * True only between onResume and onPause.
     */
    public boolean mResumed = false;
    /**
     * Starts empty and is replaced only when a messaging-token task succeeds.
     */
    String mFIRToken = "";
    protected FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation comes before every getInstance call below, since those services belong to
        // the default app.
        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The completion listener is empty, so a failed anonymous sign-in is not reported
        // anywhere.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, task -> {
        });
        // false stores the token without notifying native code.
        fetchFIRToken(false);
        // fetchRemoteConfig uses this field, so it has to be assigned before that call.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        fetchRemoteConfig();
    }

    /**
     * Registers a default of 600 for life_regen_time, then fetches and activates. Only on a
     * successful task is the value read with getLong and sent as a one-key object such as
     * {"life_regen_time":600}. A failed fetch sends nothing.
     */
    private void fetchRemoteConfig() {
        run(() -> {
            Map<String, Object> defaults = new HashMap<>();
            defaults.put("life_regen_time", 600);
            mFirebaseRemoteConfig.setDefaultsAsync(defaults);
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> {
                try {
                    if (task.isSuccessful()) {
                        JSONObject json = new JSONObject();
                        json.put("life_regen_time", mFirebaseRemoteConfig.getLong("life_regen_time"));
                        // The JSON is built on the listener thread and only its string form
                        // crosses to the GL thread.
                        runOnGLThread(() -> JNIHelper.handleRemoteConfig(json.toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    /**
     * Copies only the listed keys from userData, using getInt for icon, xp, wins, losses, hints,
     * storyIndex and newWords and getString for hardIndexs, name and referenceNumber. A
     * JSONException on one key stops the copying, but keys already copied are still written. For
     * example, {"xp":5,"wins":"x"} keeps xp and drops wins and every key after it. Unknown keys
     * are ignored.
     */
    public void saveUserData(String userId, JSONObject userData) {
        mHandler.post(() -> {
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("users");

            HashMap<String, Object> values = new HashMap<>();
            try {
                if (userData.has("icon")) {
                    values.put("icon", userData.getInt("icon"));
                }
                if (userData.has("xp")) {
                    values.put("xp", userData.getInt("xp"));
                }
                if (userData.has("wins")) {
                    values.put("wins", userData.getInt("wins"));
                }
                if (userData.has("losses")) {
                    values.put("losses", userData.getInt("losses"));
                }
                if (userData.has("hints")) {
                    values.put("hints", userData.getInt("hints"));
                }
                if (userData.has("storyIndex")) {
                    values.put("storyIndex", userData.getInt("storyIndex"));
                }
                if (userData.has("newWords")) {
                    values.put("newWords", userData.getInt("newWords"));
                }
                if (userData.has("hardIndexs")) {
                    values.put("hardIndexs", userData.getString("hardIndexs"));
                }
                if (userData.has("name")) {
                    values.put("name", userData.getString("name"));
                }
                if (userData.has("referenceNumber")) {
                    values.put("referenceNumber", userData.getString("referenceNumber"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The write waits for the messaging token; if that task fails, nothing is saved, not
            // even the copied fields.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new FCM registration token
                    mFIRToken = task.getResult();

                    if (!TextUtils.isEmpty(mFIRToken)) {
                        values.put("messagingToken", mFIRToken);
                    }

                    // The map can be empty only when no field was copied and the token is empty;
                    // then there is nothing to write.
                    if (values.size() < 1)
                        return;

                    // updateChildren merges, so children of the user record that are not in values
                    // keep their stored values.
                    ref.child(userId).updateChildren(values);
                }
            });
        });
    }

    /**
     * Reads users/userId once and sends its key and a JSON of icon, xp, wins, losses, storyIndex,
     * newWords, messagingToken, name and referenceNumber to handleSavePlayerData; hints and
     * hardIndexs are left out. A missing record or a cancelled read gets no callback.
     */
    public void fetchPlayerData(String userId) {
        mHandler.post(() -> {
            FirebaseDatabase.getInstance().getReference("users")
                    .child(userId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                try {
                                    JSONObject json = new JSONObject();
                                    if (snapshot.hasChild("icon")) {
                                        json.put("icon", snapshot.child("icon").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("xp")) {
                                        json.put("xp", snapshot.child("xp").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("wins")) {
                                        json.put("wins", snapshot.child("wins").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("losses")) {
                                        json.put("losses", snapshot.child("losses").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("storyIndex")) {
                                        json.put("storyIndex", snapshot.child("storyIndex").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("newWords")) {
                                        json.put("newWords", snapshot.child("newWords").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("messagingToken")) {
                                        json.put("messagingToken", snapshot.child("messagingToken").getValue(String.class));
                                    }
                                    if (snapshot.hasChild("name")) {
                                        json.put("name", snapshot.child("name").getValue(String.class));
                                    }
                                    if (snapshot.hasChild("referenceNumber")) {
                                        json.put("referenceNumber", snapshot.child("referenceNumber").getValue(String.class));
                                    }

                                    String data = json.toString();
                                    // The snapshot key is the userId child name, so native code
                                    // receives the id it asked about.
                                    String id = snapshot.getKey();
                                    runOnGLThread(() -> JNIHelper.handleSavePlayerData(id, data));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        });
    }

    /**
     * Works like fetchPlayerData but also copies hints and hardIndexs, and sends the result to
     * handleRestoreUserData. A missing record is still answered with "{}", whereas a cancelled
     * read or a JSONException gets no callback.
     */
    public void restoreUserData(String userId) {
        mHandler.post(() -> {
            FirebaseDatabase.getInstance().getReference("users")
                    .child(userId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                try {
                                    JSONObject json = new JSONObject();
                                    if (snapshot.hasChild("icon")) {
                                        json.put("icon", snapshot.child("icon").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("xp")) {
                                        json.put("xp", snapshot.child("xp").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("wins")) {
                                        json.put("wins", snapshot.child("wins").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("losses")) {
                                        json.put("losses", snapshot.child("losses").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("hints")) {
                                        json.put("hints", snapshot.child("hints").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("storyIndex")) {
                                        json.put("storyIndex", snapshot.child("storyIndex").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("newWords")) {
                                        json.put("newWords", snapshot.child("newWords").getValue(Integer.class));
                                    }
                                    if (snapshot.hasChild("hardIndexs")) {
                                        json.put("hardIndexs", snapshot.child("hardIndexs").getValue(String.class));
                                    }
                                    if (snapshot.hasChild("messagingToken")) {
                                        json.put("messagingToken", snapshot.child("messagingToken").getValue(String.class));
                                    }
                                    if (snapshot.hasChild("referenceNumber")) {
                                        json.put("referenceNumber", snapshot.child("referenceNumber").getValue(String.class));
                                    }
                                    if (snapshot.hasChild("name")) {
                                        json.put("name", snapshot.child("name").getValue(String.class));
                                    }
                                    String data = json.toString();
                                    runOnGLThread(() -> JNIHelper.handleRestoreUserData(data));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // "{}" tells native code the user has no saved record.
                                runOnGLThread(() -> JNIHelper.handleRestoreUserData("{}"));
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    /**
     * push makes a new child key for each call, so the same word sent twice is stored twice.
     */
    public void addTypedWords(String word) {
        mHandler.post(() -> {
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference("submitted_words");
            ref.push().setValue(word);
        });

    }

    /**
     * Claims references/number for userId when it is free, then notifies native code. If the
     * stored owner matches userId ignoring case, it also notifies. If another user owns it, no
     * callback is made.
     */
    public void assignReferenceNumber(String userId, String number) {
        mHandler.post(() -> {
            FirebaseDatabase.getInstance().getReference("references")
                    .child(number)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (!snapshot.exists()) {
                                FirebaseDatabase.getInstance().getReference("references")
                                        .child(number).setValue(userId);
                                runOnGLThread(() -> JNIHelper.handleReferenceNumberAssigned(number));
                            } else {
                                String owner = (String) snapshot.getValue();
                                if (owner.equalsIgnoreCase(userId)) {
                                    //SAME PLAYER DO NOTHING, JUST NOTIFY TO CPP
                                    runOnGLThread(() -> JNIHelper.handleReferenceNumberAssigned(number));
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        });

    }

    /**
     * Finds the user that owns a reference number. An unknown number triggers
     * handleSearchResultFailed. A known one is passed on to fetchPlayerData, which answers through
     * handleSavePlayerData, or stays silent if the owner has no users record.
     */
    public void searchFriend(String referenceNumber) {
        mHandler.post(() -> {
            FirebaseDatabase.getInstance().getReference("references")
                    .child(referenceNumber)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (!snapshot.exists()) {
                                runOnGLThread(() -> JNIHelper.handleSearchResultFailed());
                            } else {
                                String owner = (String) snapshot.getValue();
                                fetchPlayerData(owner);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        });
    }

    /**
     * Stores the current messaging token. When sync is true it then sends "{}" to
     * handleRestoreUserData. A failed task changes nothing and sends nothing.
     */
    void fetchFIRToken(final boolean sync) {
        run(() -> FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new FCM registration token
                mFIRToken = task.getResult();

                if (sync) {
                    runOnGLThread(() -> JNIHelper.handleRestoreUserData("{}"));
                }
            }
        }));
    }

    /**
     * TextUtils.isEmpty is also true for null, so this turns a null token into "" and never
     * returns null.
     */
    public String getFIRToken() {
        if (TextUtils.isEmpty(mFIRToken)) {
            mFIRToken = "";
        }
        return mFIRToken;
    }

    /**
     * Logs an analytics event. Null or empty parameters log it with no bundle. Otherwise the
     * parameters must be a JSON object; each key has spaces turned into underscores and is
     * lower-cased, and only String, Integer, Double and Boolean values are kept. For example,
     * {"Level Id":3,"Mode":"Ranked"} gives level_id=3 and mode="Ranked". Keys that map to the same
     * bundle key overwrite each other. Malformed JSON logs nothing.
     */
    public void trackFirebaseEvent(String event, String parameters) {
        run(() -> {
            try {
                if (TextUtils.isEmpty(parameters)) {
                    mFirebaseAnalytics.logEvent(event, null);
                    return;
                }
                JSONObject paramsJson = new JSONObject(parameters);
                Iterator<String> iterator = paramsJson.keys();
                Bundle bundle = new Bundle();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String bundleKey = key.replaceAll(" ", "_").toLowerCase();
                    // The runtime class picks the Bundle setter. Values of any other class, such
                    // as nested objects or arrays, match no branch and are dropped.
                    Class dataType = paramsJson.get(key).getClass();
                    if (dataType == String.class) {
                        bundle.putString(bundleKey, paramsJson.getString(key));
                    } else if (dataType == Integer.class) {
                        bundle.putInt(bundleKey, paramsJson.getInt(key));
                    } else if (dataType == Double.class) {
                        bundle.putDouble(bundleKey, paramsJson.getDouble(key));
                    } else if (dataType == Boolean.class) {
                        bundle.putBoolean(bundleKey, paramsJson.getBoolean(key));
                    }
                }
                mFirebaseAnalytics.logEvent(event, bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
