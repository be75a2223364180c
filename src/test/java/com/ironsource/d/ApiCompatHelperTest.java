/*
 * Checks under Robolectric that each ApiCompatHelper method passes its argument on to the object
 * it is given. Where the effect can be seen, the test looks at the object or its shadow
 * afterwards: insets, clipping, audio attributes, the focus field and the job state.
 */
package com.ironsource.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioAttributes;
import android.media.AudioManager;

import com.google.android.gms.measurement.AppMeasurementJobService;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.media.fj;
import com.tapjoy.TJWebView;
import com.unity3d.services.ads.adunit.AdUnitRelativeLayout;
import com.unity3d.services.ads.video.VideoPlayerView;
import com.vungle.warren.ui.view.VungleBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApiCompatHelperTest {
    @Test
    public void forwardersReachTheirObjects() {
        // The application context is enough to build these views, because none of them is shown.
        Application app = RuntimeEnvironment.getApplication();
        // Views that are not attached have no window insets.
        assertNull(ApiCompatHelper.getRootInsets(new InMobiBanner(app)));
        // The second view type must also give null.
        assertNull(ApiCompatHelper.getRootInsets(new AdUnitRelativeLayout(app)));

        TJWebView webView = new TJWebView(app);
        ApiCompatHelper.setClipToOutline(webView, true);
        // The value passed through the helper has to appear on the view itself.
        assertTrue(webView.getClipToOutline());
        // Only checks that a null client goes through without throwing.
        ApiCompatHelper.setWebViewRenderProcessClient(new VungleBannerView(app), null);

        fj player = new fj();
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build();
        ApiCompatHelper.setAudioAttributes(player, attributes);
        // The shadow must hold the very same attributes object that was passed in.
        assertSame(attributes, shadowOf(player).getAudioAttributes());

        VideoPlayerView video = new VideoPlayerView(app);
        ApiCompatHelper.setAudioFocusRequest(video, AudioManager.AUDIOFOCUS_NONE);
        // The focus type is read back from the view's private field by reflection.
        assertEquals(AudioManager.AUDIOFOCUS_NONE, (int) ReflectionHelpers.getField(video, "mAudioFocusType"));

        AppMeasurementJobService service = Robolectric.setupService(AppMeasurementJobService.class);
        // A null parameters object is accepted, and true asks for a reschedule.
        ApiCompatHelper.finishJob(service, null, true);
        assertTrue(shadowOf(service).getIsJobFinished());
        // Both the finished flag and the reschedule flag must be set on the service's shadow.
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }
}
