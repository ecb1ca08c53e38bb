/*
 * A static map from ration key to house ad, shared across the SDK and emptied by CacheCleaner.
 * ConcurrentHashMap rejects null keys and values, so getCustom or putCustom with a null throws.
 */
package cc.mirivan.android.util;

import cc.mirivan.android.model.obj.PublicCustom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * House ads fetched from the SDK's server, by ration key.
 */
public class AdCache {
	private static final Map<String, PublicCustom> customs = new ConcurrentHashMap<String, PublicCustom>();

	public static PublicCustom getCustom(String key) {
		return customs.get(key);
	}

	public static void putCustom(String key, PublicCustom custom) {
		customs.put(key, custom);
	}

	public static void clear() {
		customs.clear();
	}
}
