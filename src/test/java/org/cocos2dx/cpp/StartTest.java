package org.cocos2dx.cpp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android does and shows the native calls that its first seconds make.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void start() {
        PlatformActivity activity = Game.launch(null).get();
        Game.idle(5000);
        System.out.println("native calls of the start: " + ShadowJNIHelper.calls);

        assertSame(activity, GameActivity.getActivity());
        assertTrue(ShadowJNIHelper.calls.contains("handleRemoteConfig({\"life_regen_time\":600})"));
    }
}
