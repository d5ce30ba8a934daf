// Stand-in for the cocos2d-x Lua/Java bridge: no Lua VM, it logs calls and keeps what Lua would receive.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static final Map<Integer, List<String>> received =
            Collections.synchronizedMap(new HashMap<Integer, List<String>>());
    public static final Set<Integer> retained = Collections.synchronizedSet(new HashSet<Integer>());

    public static void retainLuaFunction(int luaFunctionId) {
        Log.d(TAG, "retainLuaFunction " + luaFunctionId);
        retained.add(luaFunctionId);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "releaseLuaFunction " + luaFunctionId);
        retained.remove(luaFunctionId);
    }

    /**
     * Records the value instead of running Lua, whereas the engine's native version calls the Lua
     * function and returns an int.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "callLuaFunctionWithString " + luaFunctionId + ": " + value);
        synchronized (received) {
            List<String> list = received.get(luaFunctionId);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<String>());
                received.put(luaFunctionId, list);
            }
            list.add(value);
        }
    }
}
