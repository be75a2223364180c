/*
 * Stand-in for Unity Ads' video player view (not served by any registry): only the VideoView that ApiCompatHelper hands to.
 */
package com.unity3d.services.ads.video;

import android.content.Context;
import android.widget.VideoView;

public class VideoPlayerView extends VideoView {
    public VideoPlayerView(Context context) {
        super(context);
    }
}
