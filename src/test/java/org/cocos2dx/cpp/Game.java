package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does, with the native stand-in's record cleared, and lets its time pass.
 */
final class Game {
    static ActivityController<PlatformActivity> launch(Intent intent) {
        ShadowJNIHelper.calls.clear();
        return Robolectric.buildActivity(PlatformActivity.class, intent).setup();
    }

    /** A started game, its first answers (such as the remote config) already past. */
    static PlatformActivity start() {
        PlatformActivity activity = launch(null).get();
        idle(0);
        ShadowJNIHelper.calls.clear();
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
