package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x Lua bridge; the Lua VM is not rebuilt here.
 * Each call is written to the log under the tag "LuaBridge", so a run shows
 * what the game's Lua function received.
 */
public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "LuaBridge";

    /**
     * Returns nothing; the engine's native call returns an int.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
    }
}
