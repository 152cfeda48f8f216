/*
 * Exposes static game-service entry points, but every body is empty: IsSignedIn always returns
 * false, and onResume only forwards to the private SignInSilently, which does nothing.
 */
package com.dradador.frameworks;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GPGameService {

    public static void Init(Cocos2dxActivity context) {

    }

    public static boolean IsSignedIn() {
        // Constant false, so callers always see the player as signed out.
        return false;
    }

    public static void UnlockAchievement(String id) {

    }

    public static void IncArchievementProgress(String id, int steps) {

    }

    public static void SubmitScore(int score) {

    }

    public static void onResume() {
        // SignInSilently has an empty body, so this call has no effect.
        SignInSilently();
    }

    public static void GameEvent(String gameEvent) {

    }

    public static void ShowAchievements() {

    }

    public static void ShowLeaderboards() {

    }

    public static void SignIn() {

    }

    public static void SignOut() {

    }

    public static void onActivityResult(int request, int response, Intent data) {

    }

    private static void SignInSilently() {

    }

    private static void handleException(Exception e, String details) {

    }

    private static void onDisconnected() {

    }

}
