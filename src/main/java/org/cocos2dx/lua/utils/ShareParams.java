package org.cocos2dx.lua.utils;

/**
 * What Lua asks to share.
 */
public class ShareParams {
}
