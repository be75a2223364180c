/*
 * Game activity layer that, on creation, loads the in-app product list, asks for notification
 * permission after a delay, prompts once for consent in listed countries, and turns
 * multiplayer-invite intents into pending invitation data. Results reach native code through
 * JNIHelper callbacks on the GL thread, several after delays posted to mHandler. The static
 * mActivity holds the live instance from onCreate until onDestroy. handlePurchaseSuccess turns a
 * product id into its 1-based list index for native code, and the purchase, ad, rating and consent
 * actions are abstract.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.cylarel.battletext.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.cocos2dx.cpp.inputstreamdownloader.InputStreamVolleyRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameActivity extends SocialActivity {
    /**
     * Marks the notification-permission request so its result can be recognised.
     */
    private static final int POST_NOTIF_REQ_CODE = 1999;
    /**
     * Uppercase two-letter country codes. The lookup is case-sensitive, which is why
     * getUserCountryCode upper-cases the SIM and network codes.
     */
    private static final Set<String> mGDPRCountries = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE",
            "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE"
    ));
    /**
     * Null before onCreate and after onDestroy, so getActivity can return null.
     */
    static GameActivity mActivity;
    /**
     * One-shot invitation JSON; getPendingInvitationData empties it, and a new invitation replaces
     * an unread one.
     */
    private String mPendingInvitationData = "";
    /**
     * Kept in the order of the raw products file; each product's index is its position plus one.
     */
    protected ArrayList<IProduct> mIProducts = new ArrayList<>();
    /**
     * Created by the first download and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before checkIntent so a launch intent already finds the instance registered.
        mActivity = this;
        checkIntent(getIntent());
        loadIAPProducts();
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermissions();
            }
        }, 1500);

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // The flag is saved before the prompt, so the prompt is scheduled at most once even if the
        // activity closes within the 3000 ms delay. Users outside the listed countries never get
        // the flag set.
        if (!preferences.getBoolean("gdpr_user", false) && isConsentRequired()) {
            preferences.edit().putBoolean("gdpr_user", true).apply();
            mHandler.postDelayed(() -> runOnGLThread(() -> JNIHelper.handlePromptConsent()), 3000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == POST_NOTIF_REQ_CODE) {
            // The channel is created only when the permission is granted; a denial leaves no
            // channel.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocalPushReceiver.createNotifChannel(this);
            }
        }
    }

    private void checkPermissions() {
        // Below API 33, or when the permission is already held, the channel is created without
        // asking.
        if (Build.VERSION.SDK_INT >= 33 && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, POST_NOTIF_REQ_CODE);
        } else {
            LocalPushReceiver.createNotifChannel(this);
        }
    }

    /**
     * Tries the SIM country first, then the network country on non-CDMA phones; each is used only
     * if it has exactly two letters. Otherwise it falls back to the first configured locale's
     * country. For example, a SIM code of "fr" gives "FR", which needs consent. Any exception
     * gives "UNKNOWN", which matches no listed country.
     */
    public String getUserCountryCode() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toUpperCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // Device is not CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toUpperCase(Locale.US);
                }
            }
            // From API 24 the configuration holds a locale list, and its first entry is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return getContext().getResources().getConfiguration().getLocales().get(0).getCountry();
            }
            return getContext().getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UNKNOWN";
    }

    public boolean isConsentRequired() {
        return mGDPRCountries.contains(getUserCountryCode());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops getActivity from handing out a destroyed activity.
        mActivity = null;
        if (mRequestQueue != null)
            mRequestQueue.stop();
    }

    public abstract void handleUserConsent(int consent);

    public abstract boolean isRewardVideoAvailable();

    public abstract void showInterstitial(String from);

    public abstract void showRewardVideo(String from);

    public abstract void rateApp();

    public abstract void restorePurchases();

    public static GameActivity getActivity() {
        return mActivity;
    }

    /**
     * Builds the invitation JSON, stores it, and tells native code to show the dialog; native code
     * then reads it through getPendingInvitationData. addByReferenceNumber is added only when
     * byNumber is 1, and icon only when it is above 0.
     */
    public void showInvitationDialog(String roomId, String friendId, String name, int xp, int byNumber, int icon) {
        try {
            JSONObject data = new JSONObject();
            data.put("roomId", roomId);
            data.put("opponentId", friendId);
            data.put("opponentName", name);
            data.put("xp", xp);
            if (byNumber == 1)
                data.put("addByReferenceNumber", byNumber);
            if (icon > 0)
                data.put("icon", icon);
            mPendingInvitationData = data.toString();
            runOnGLThread(() -> JNIHelper.handleShowInvitationDialog());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    public abstract void startPurchase(String id, String transactionId);

    /**
     * Acts only when the action extra equals multiplayer_invite, ignoring case, and roomId is not
     * empty. xp, addByReferenceNumber and icon arrive as strings, are parsed to int, and default
     * to 0 when absent. The dialog is shown after 1000 ms.
     */
    private void checkIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.size() > 0 && extras.containsKey("action") && extras.getString("action").equalsIgnoreCase("multiplayer_invite")) {
            String roomId = extras.getString("roomId", "");
            if (TextUtils.isEmpty(roomId))
                return;
            String opponentId = extras.containsKey("id") ? extras.getString("id") : "";
            String opponentName = extras.containsKey("name") ? extras.getString("name") : "";
            int opponentXP = extras.containsKey("xp") ? Integer.parseInt(extras.getString("xp")) : 0;
            int byNumber = extras.containsKey("addByReferenceNumber") ? Integer.parseInt(extras.getString("addByReferenceNumber")) : 0;
            int oppIcon = extras.containsKey("icon") ? Integer.parseInt(extras.getString("icon")) : 0;
            mHandler.postDelayed(() -> showInvitationDialog(roomId, opponentId, opponentName, opponentXP, byNumber, oppIcon), 1000);
        }
    }

    /**
     * Returns the pending data once; a second call returns "" until another invitation arrives.
     */
    public String getPendingInvitationData() {
        String data = mPendingInvitationData;
        mPendingInvitationData = "";
        return data;
    }

    /**
     * Reads the whole raw resource in one read sized by available(), then builds one IProduct per
     * array entry with index i + 1. On any error it returns false, and products added before the
     * error stay in the list.
     */
    private boolean loadIAPProducts() {
        try {
            InputStream is = getResources().openRawResource(R.raw.products);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            JSONArray json = new JSONArray(new String(buffer, "UTF-8"));
            for (int i = 0, len = json.length(); i < len; i++) {
                JSONObject obj = json.getJSONObject(i);
                IProduct product = new IProduct(i + 1, obj.getString("productId"), obj.getString("type"), obj.getDouble("price"), obj.getBoolean("consumable"));
                mIProducts.add(product);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Linear search ignoring case; returns the first match or null.
     */
    public IProduct getProductById(String productId) {
        for (IProduct pr : mIProducts) {
            if (pr.productId.equalsIgnoreCase(productId))
                return pr;
        }
        return null;
    }

    /**
     * An id not in the product list produces no callback.
     */
    protected void handlePurchaseSuccess(String id) {
        IProduct product = getProductById(id);
        if (product != null) {
            runOnGLThread(() -> JNIHelper.handleIAPComplete(product.index));
        }
    }

    /**
     * Compares only the screen-size bits, so both large and xlarge layouts count as tablets.
     */
    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the package manager knows the name; NameNotFoundException means it is not
     * installed.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes the response body to filePath, replacing any existing file. Native code has no failure
     * callback, so completion is reported in every case: a failed write leaves no file, and a
     * network error leaves filePath as it was.
     */
    public void downloadFile(String url, String filePath) {
        mHandler.post(() -> {
            // On success the bytes already in memory are copied to the file through a 1 KB buffer.
            InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url, respData -> {
                try (InputStream inputStream = new ByteArrayInputStream(respData);
                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(new File(filePath)))) {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, len);
                    }
                    bufferedOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes any partly written file, so a failed write never leaves a truncated
                    // file behind.
                    new File(filePath).delete();
                }
                runOnGLThread(() -> JNIHelper.handleDownloadTaskCompleted());

            }, error -> runOnGLThread(() -> JNIHelper.handleDownloadTaskCompleted()), null);
            // One request queue serves every download; it is stopped when the activity is destroyed.
            if (mRequestQueue == null)
                mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
            // Requests run in the order the queue dispatches them, and each one ends with a single
            // handleDownloadTaskCompleted call.
            mRequestQueue.add(request);
        });
    }
}
