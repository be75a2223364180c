package org.cocos2dx.cpp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.cylarel.battletext.R;
import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Engagement;
import com.deltadna.android.sdk.Event;
import com.deltadna.android.sdk.listeners.EngageListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * deltaDNA and Adjust layer, and the main-thread handler that the layers above post their work to.
 */
public abstract class DDNAActivity extends Cocos2dxActivity {
    /** The decision point whose engagement carries the game parameters. */
    private static final String GAME_PARAMETERS_DECISION_POINT = "gameParameters";
    final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DDNA.initialise(new DDNA.Configuration(getApplication(), getString(R.string.ddna_environment_key),
                getString(R.string.ddna_collect_url), getString(R.string.ddna_engage_url)));
        DDNA.instance().startSdk();
        Adjust.onCreate(new AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_PRODUCTION));
    }

    public void run(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * params is a flat JSON object; as in trackFirebaseEvent only String, Integer, Double and
     * Boolean values are kept. Malformed JSON records nothing.
     */
    public void trackEventDDNA(String name, String params) {
        run(() -> {
            try {
                Event event = new Event(name);
                if (!TextUtils.isEmpty(params)) {
                    JSONObject json = new JSONObject(params);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = json.get(key);
                        if (value instanceof String || value instanceof Integer || value instanceof Double || value instanceof Boolean) {
                            event.putParam(key, value);
                        }
                    }
                }
                DDNA.instance().recordEvent(event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Each game parameter of the engagement goes to native code as text, then its deep link if it
     * has one. An unsuccessful engagement or an error sends nothing.
     */
    public void requestData() {
        DDNA.instance().requestEngagement(new Engagement(GAME_PARAMETERS_DECISION_POINT), new EngageListener<Engagement>() {
            @Override
            public void onCompleted(Engagement engagement) {
                if (!engagement.isSuccessful()) {
                    return;
                }
                JSONObject parameters = engagement.getJson().optJSONObject("parameters");
                if (parameters != null) {
                    Iterator<String> keys = parameters.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = String.valueOf(parameters.opt(key));
                        runOnGLThread(() -> JNIHelper.handleGameParameterChanged(key, value));
                    }
                }
                String link = engagement.getJson().optString("deepLink");
                if (!TextUtils.isEmpty(link)) {
                    runOnGLThread(() -> JNIHelper.handleDDNADeepLink(link));
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The current time in UTC, for example "2024-03-01 17:05:09.042".
     */
    public String getUTCTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public void trackAdjustEvent(String event) {
        Adjust.trackEvent(new AdjustEvent(event));
    }
}
