package org.cocos2dx.tools;

import com.alibaba.fastjson.JSON;

/**
 * JSON text of an object, for Lua.
 */
public class QJson {
    public String toJson(Object obj) {
        return ObjtoJson(obj);
    }

    public static String ObjtoJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
