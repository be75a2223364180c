/*
 * Checks the deltaDNA calls that native code makes through JNIHelper: event recording with flat
 * parameters, game parameters and deep link sent back to native code, and the UTC timestamp. Work
 * that is posted to the main looper runs only when Game.idle is called.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.Event;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DDNAActivityTest {
    @Before
    public void start() {
        // Clears any engagement answers set up by an earlier test, so each test begins with none.
        Game.start();
        DDNA.instance().engageResponses.clear();
    }

    @Test
    public void eventIsRecordedWithItsFlatParameters() {
        // The tags array is not one of the kept types, so it must be left out.
        JNIHelper.trackEventDDNA("missionStarted", "{\"mission\":\"M1\",\"level\":2,\"score\":1.5,\"tutorial\":false,\"tags\":[1]}");
        // trackEventDDNA posts its work to the main handler, so the event is recorded only when
        // the looper runs.
        Game.idle(0);
        Event event = DDNA.instance().recordedEvents.get(DDNA.instance().recordedEvents.size() - 1);
        assertEquals("missionStarted", event.name);
        // The four kept parameters stay in their JSON order, and tags is gone.
        assertEquals("{mission=M1, level=2, score=1.5, tutorial=false}", event.params.toString());
    }

    @Test
    public void gameParametersAndDeepLinkReachTheGame() throws Exception {
        JNIHelper.requestData();
        Game.idle(0);
        // With no answer set up for the decision point, nothing reaches native code.
        assertTrue(ShadowJNIHelper.calls.isEmpty());

        // The answer is keyed by the decision point that requestData asks for.
        DDNA.instance().engageResponses.put("gameParameters",
                new JSONObject("{\"parameters\":{\"lifeRegen\":300,\"theme\":\"dark\"},\"deepLink\":\"game://shop\"}"));
        JNIHelper.requestData();
        Game.idle(0);
        // The number 300 arrives as the text "300". Both parameters come in JSON order, then the
        // deep link.
        assertEquals(Arrays.asList("handleGameParameterChanged(lifeRegen, 300)", "handleGameParameterChanged(theme, dark)",
                "handleDDNADeepLink(game://shop)"), ShadowJNIHelper.calls);
    }

    @Test
    public void timestampIsNowInUtc() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimeZone local = TimeZone.getDefault();
        // A default zone far from UTC makes sure the stamp ignores the device zone. It is reset
        // before the checks, so a failure cannot leave it changed.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        String stamp = JNIHelper.getTimeStamp();
        TimeZone.setDefault(local);
        assertTrue(stamp, stamp.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        // The parsed stamp has to be within 5 s of the current time.
        assertTrue(Math.abs(format.parse(stamp).getTime() - System.currentTimeMillis()) < 5000);
    }
}
