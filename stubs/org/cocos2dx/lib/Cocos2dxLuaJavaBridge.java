/*
 * Stand-in for the cocos2d-x engine's Lua bridge (plain): the game's Lua side registers its global
 * functions here, and a call runs the one of that name with the string.
 */
package org.cocos2dx.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Cocos2dxLuaJavaBridge {
	private static final Map<String, Function<String, String>> luaGlobals = new ConcurrentHashMap<String, Function<String, String>>();

	/** The Lua side registers its global functions by name. */
	public static void registerLuaGlobalFunction(String name, Function<String, String> function) {
		// The engine keeps Lua globals in the Lua state itself; its bridge has no Java registry
		// like this map.
		luaGlobals.put(name, function);
	}

	/** "" when no such function is registered, as from Lua's nil. */
	public static String CallLuaGlobalFunctionWithStringReturnString(String luaFunctionName, String value) {
		Function<String, String> function = luaGlobals.get(luaFunctionName);
		String ret = function == null ? null : function.apply(value);
		return ret == null ? "" : ret;
	}

	/** -1 when no such function is registered. */
	public static int CallLuaGlobalFunctionWithStringReturnInt(String luaFunctionName, String value) {
		Function<String, String> function = luaGlobals.get(luaFunctionName);
		if (function == null) {
			return -1;
		}
		try {
			return Integer.parseInt(function.apply(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
