/*
 * Checks the Firebase calls that native code makes through JNIHelper, by looking at the native
 * answers each call leads to. The calls covered are cloud save and restore, player data, reference
 * numbers, friend search, submitted words, the messaging token, and analytics events that are also
 * sent to Adjust. Each test starts a fresh game and reads the messaging token that saved data is
 * expected to include.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {
    private String token;

    @Before
    public void start() {
        Game.start();
        // Fetched once per test, because saved data is expected to carry this token.
        token = FirebaseMessaging.getInstance().getToken().getResult();
    }

    /** The native calls that the given call leads to. */
    private static List<String> answers(Runnable call) {
        ShadowJNIHelper.calls.clear();
        // Runs the call, lets the posted work finish, and copies the list so later clears can't
        // change the result.
        call.run();
        Game.idle(0);
        return new ArrayList<>(ShadowJNIHelper.calls);
    }

    @Test
    public void savedDataIsMergedAndRestored() {
        JNIHelper.saveUserDataToCloud("u1", "{\"xp\":10,\"hints\":3,\"name\":\"Ann\",\"other\":1}");
        JNIHelper.saveUserDataToCloud("u1", "{\"xp\":20}");
        // The second save merges with the first: xp becomes 20 and hints and name stay. other is
        // left out and messagingToken is added.
        assertEquals(Collections.singletonList("handleRestoreUserData({\"xp\":20,\"hints\":3,\"messagingToken\":\"" + token + "\",\"name\":\"Ann\"})"),
                answers(() -> JNIHelper.restoreUserData("u1")));
    }

    @Test
    public void invalidJsonSavesNothingAndAnUnknownUserRestoresEmpty() {
        JNIHelper.saveUserDataToCloud("u2", "{\"xp\":");
        // Cut-off JSON saves nothing, so restoring this user gives an empty object.
        assertEquals(Collections.singletonList("handleRestoreUserData({})"), answers(() -> JNIHelper.restoreUserData("u2")));
    }

    @Test
    public void playerDataLeavesOutHintsAndHardIndexs() {
        JNIHelper.saveUserDataToCloud("u3", "{\"xp\":5,\"hints\":3,\"hardIndexs\":\"1,2\",\"referenceNumber\":\"R3\"}");
        // Player data leaves out hints and hardIndexs but keeps xp and referenceNumber, and adds
        // the token.
        assertEquals(Collections.singletonList("handleSavePlayerData(u3, {\"xp\":5,\"messagingToken\":\"" + token + "\",\"referenceNumber\":\"R3\"})"),
                answers(() -> JNIHelper.getPlayerData("u3")));
        // An unknown user brings no answer at all, not even a failure.
        assertTrue(answers(() -> JNIHelper.getPlayerData("nobody")).isEmpty());
    }

    @Test
    public void referenceNumberIsAssignedToItsFirstOwnerOnly() {
        assertEquals(Collections.singletonList("handleReferenceNumberAssigned(R4)"), answers(() -> JNIHelper.assignReferenceNumber("u4", "R4")));
        // U4 differs from u4 only in case, and it is answered as the owner too.
        assertEquals(Collections.singletonList("handleReferenceNumberAssigned(R4)"), answers(() -> JNIHelper.assignReferenceNumber("U4", "R4")));
        // Another user asking for a number that is already taken gets no answer.
        assertTrue(answers(() -> JNIHelper.assignReferenceNumber("u5", "R4")).isEmpty());
    }

    @Test
    public void searchFindsTheFriendByNumber() {
        JNIHelper.saveUserDataToCloud("u6", "{\"name\":\"Bo\"}");
        JNIHelper.assignReferenceNumber("u6", "R6");
        // Lets the save and the assignment finish before the search runs.
        Game.idle(0);
        assertEquals(Collections.singletonList("handleSavePlayerData(u6, {\"messagingToken\":\"" + token + "\",\"name\":\"Bo\"})"),
                answers(() -> JNIHelper.searchFriend("R6")));
        // An unknown number brings the failure call, unlike an unknown user in getPlayerData.
        assertEquals(Collections.singletonList("handleSearchResultFailed()"), answers(() -> JNIHelper.searchFriend("R404")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachNotifiedWordIsANewEntry() {
        JNIHelper.notifyWord("zebra");
        JNIHelper.notifyWord("zebra");
        Game.idle(0);
        FirebaseDatabase.getInstance().getReference("submitted_words").addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                // The same word sent twice is stored as two entries, not merged into one.
                assertEquals(Collections.frequency(((Map<String, Object>) snapshot.getValue()).values(), "zebra"), 2);
                // Marks that the listener ran, so the check below proves the read happened during
                // idle.
                ShadowJNIHelper.calls.add("read");
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        // A no-op call lets the looper run the pending read.
        assertEquals(Collections.singletonList("read"), answers(() -> { }));
    }

    @Test
    public void messagingTokenIsTheOneFetchedAtTheStart() {
        // The token must not be empty, so the match below means something.
        assertFalse(token.isEmpty());
        assertEquals(token, JNIHelper.getMessagingToken());
    }

    @Test
    public void firebaseEventIsLoggedThenSentToAdjust() {
        // Contains a key with a space and capitals, and an array value.
        JNIHelper.trackFirebaseEvent("level_end", "{\"Level Up\":3,\"Mode\":\"story\",\"skip\":[1]}");
        Game.idle(0);
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.add(item.tag + ": " + item.msg);
        }
        // Keys are lower-cased and spaces become underscores, so "Level Up" turns into level_up.
        // The array is dropped. The Bundle may print its keys in either order.
        assertTrue(log.toString(), log.contains("FirebaseAnalytics: logEvent level_end Bundle[{level_up=3, mode=story}]")
                || log.contains("FirebaseAnalytics: logEvent level_end Bundle[{mode=story, level_up=3}]"));
        // The same event name is also tracked by Adjust.
        assertTrue(log.contains("Adjust: trackEvent level_end"));
    }
}
