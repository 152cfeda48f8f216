/*
 * Runs the calls in the order the scripts make them: activity start, price list, one purchase,
 * restore, then the subscription check.
 */
package com.dradador.frameworks;

import android.util.Log;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * No test: it does the part of the game's Lua scripts once, with the log on the console,
 * so each Lua callback shows. The README's start command runs it: mvn -q test -Dtest=LuaScriptsExample
 */
@RunWith(RobolectricTestRunner.class)
public class LuaScriptsExample {

    @Test
    public void run() {
        // Set before the activity is built, so start-up's own Lua calls print too.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        GooglePlay_SDK.setup("[\"gold_100\",\"gold_600\",\"no_such_product\"]", 1);
        GooglePlay_SDK.InitGPAndPayFunc("gold_100", 2);
        GooglePlay_SDK.queryPurchases();
        // This result comes back as a return value, not through Lua, so it is logged here.
        Log.i("LuaScriptsExample", "areSubscriptionsSupported: " + GooglePlay_SDK.areSubscriptionsSupported());
    }
}
