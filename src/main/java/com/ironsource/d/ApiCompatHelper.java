/*
 * Static helpers that each forward one platform call unchanged to an SDK view, service or player
 * object and return its result, if any. No state is kept between calls.
 */
package com.ironsource.d;

import android.app.job.JobParameters;
import android.media.AudioAttributes;
import android.view.WindowInsets;
import android.webkit.WebViewRenderProcessClient;

import com.google.android.gms.measurement.AppMeasurementJobService;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.media.fj;
import com.tapjoy.TJWebView;
import com.unity3d.services.ads.adunit.AdUnitRelativeLayout;
import com.unity3d.services.ads.video.VideoPlayerView;
import com.vungle.warren.ui.view.VungleBannerView;

public final class ApiCompatHelper {

    /**
     * Gives back the banner's root window insets exactly as the view reports them.
     */
    public static WindowInsets getRootInsets(InMobiBanner view) {
        return view.getRootWindowInsets();
    }

    public static WindowInsets getRootInsets(AdUnitRelativeLayout view) {
        return view.getRootWindowInsets();
    }

    /**
     * Ends the given job; needsReschedule is passed through as the request to run it again.
     */
    public static void finishJob(AppMeasurementJobService service, JobParameters jobParameters, boolean needsReschedule) {
        service.jobFinished(jobParameters, needsReschedule);
    }

    /**
     * Applies the attributes to the player object.
     */
    public static void setAudioAttributes(fj player, AudioAttributes audioAttributes) {
        player.setAudioAttributes(audioAttributes);
    }

    public static void setClipToOutline(TJWebView view, boolean clipToOutline) {
        view.setClipToOutline(clipToOutline);
    }

    public static void setAudioFocusRequest(VideoPlayerView videoPlayerView, int audioFocusRequest) {
        videoPlayerView.setAudioFocusRequest(audioFocusRequest);
    }

    /**
     * Attaches the render-process client to the banner's web content.
     */
    public static void setWebViewRenderProcessClient(VungleBannerView banner, WebViewRenderProcessClient webViewRenderProcessClient) {
        banner.setWebViewRenderProcessClient(webViewRenderProcessClient);
    }
}
