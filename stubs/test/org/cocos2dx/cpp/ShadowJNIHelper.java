/*
 * Stand-in for the game's native code (the C++ side is not in this project): a Robolectric shadow
 * of JNIHelper's native handle… methods that records each call, in order, and prints it.
 */
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, each native handle… call on JNIHelper runs the matching static method here
 * instead of the game's C++ side. calls is static and is not cleared in this class, so it keeps
 * entries from earlier calls in the same process; for example, handleIAPComplete(0) is stored as
 * "handleIAPComplete(0)".
 */
@Implements(JNIHelper.class)
public class ShadowJNIHelper {
    /** Each call as name(arg, arg…), in the order the game received them. */
    public static final List<String> calls = new ArrayList<>();

    private static void record(String name, Object... args) {
        String call = name + "(" + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ")) + ")";
        System.out.println("native <- " + call);
        calls.add(call);
    }

    @Implementation
    protected static void handleFacebookConnectSuccess(String uid, String name, String email, String imageUrl, String token) {
        record("handleFacebookConnectSuccess", uid, name, email, imageUrl, token);
    }

    @Implementation
    protected static void handleSavePlayerData(String playerData, String milestoneTime) {
        record("handleSavePlayerData", playerData, milestoneTime);
    }

    @Implementation
    protected static void handleInterstitialDidShow() {
        record("handleInterstitialDidShow");
    }

    @Implementation
    protected static void handleWatchVideoCompleted() {
        record("handleWatchVideoCompleted");
    }

    @Implementation
    protected static void handleRestoreUserData(String userData) {
        record("handleRestoreUserData", userData);
    }

    @Implementation
    protected static void handleIAPComplete(int code) {
        record("handleIAPComplete", code);
    }

    @Implementation
    protected static void handlePromptConsent() {
        record("handlePromptConsent");
    }

    @Implementation
    protected static void handleReferenceNumberAssigned(String refNumber) {
        record("handleReferenceNumberAssigned", refNumber);
    }

    @Implementation
    protected static void handleShowInvitationDialog() {
        record("handleShowInvitationDialog");
    }

    @Implementation
    protected static void handleSearchResultFailed() {
        record("handleSearchResultFailed");
    }

    @Implementation
    protected static void handleGameParameterChanged(String key, String value) {
        record("handleGameParameterChanged", key, value);
    }

    @Implementation
    protected static void handleRemoteConfig(String data) {
        record("handleRemoteConfig", data);
    }

    @Implementation
    protected static void handleDownloadTaskCompleted() {
        record("handleDownloadTaskCompleted");
    }

    @Implementation
    protected static void handleDDNADeepLink(String link) {
        record("handleDDNADeepLink", link);
    }
}
