/*
 * Stand-in for InMobi's media player (not served by any registry): only the MediaPlayer that
 * ApiCompatHelper hands to.
 */
package com.inmobi.media;

import android.media.MediaPlayer;

public class fj extends MediaPlayer {
}
