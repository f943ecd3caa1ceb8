// Plain stand-in for the Mac UI bridge: user settings kept as strings with java.util.prefs.
package com.apple.cocoa.foundation;

import java.util.Hashtable;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class NSUserDefaults {
	private static NSUserDefaults standard;
	/**
	 * One Preferences node is shared by every Java program of the user, whereas Cocoa keeps
	 * standard defaults per application.
	 */
	private final Preferences prefs = Preferences.userRoot().node("NSUserDefaults");
	private final Map<String, String> registered = new Hashtable<>();

	public static synchronized NSUserDefaults standardUserDefaults() {
		if (standard == null) standard = new NSUserDefaults();
		return standard;
	}

	/** Fallbacks for keys that have no stored value; never written. */
	public void registerDefaults(NSDictionary defaults) {
		for (java.util.Enumeration keys = defaults.keyEnumerator(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			// Values become strings here, as in setObjectForKey; Cocoa keeps the property-list
			// objects themselves.
			registered.put(key.toString(), String.valueOf(defaults.objectForKey(key)));
		}
	}

	public String stringForKey(String key) {
		String value = prefs.get(key, null);
		return value != null ? value : registered.get(key);
	}

	public long longForKey(String key) {
		String value = stringForKey(key);
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(value);
			} catch (RuntimeException notNumber) {
				return 0;
			}
		}
	}

	public void setObjectForKey(Object value, String key) { prefs.put(key, value.toString()); }
	public void setIntegerForKey(int value, String key) { prefs.put(key, Integer.toString(value)); }
	public void setFloatForKey(float value, String key) { prefs.put(key, Float.toString(value)); }
	public void setLongForKey(long value, String key) { prefs.put(key, Long.toString(value)); }
	public void removeObjectForKey(String key) { prefs.remove(key); }

	public boolean synchronize() {
		try {
			prefs.flush();
			return true;
		} catch (BackingStoreException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Every registered and stored key with its string value, the stored one winning. */
	public NSDictionary dictionaryRepresentation() {
		Map<String, String> all = new Hashtable<>(registered);
		try {
			for (String key : prefs.keys()) {
				String value = prefs.get(key, null);
				if (value != null) all.put(key, value);
			}
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		return new NSDictionary(all);
	}
}
