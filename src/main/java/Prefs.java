import com.apple.cocoa.foundation.NSUserDefaults;

//*************************************************
// class Prefs
// 
// a class that calls cocoa's prefs code to read and write prefs more conveniently
//*************************************************

public class Prefs
{
	static private NSUserDefaults defs=NSUserDefaults.standardUserDefaults();
	
	static String get(String key) {return get(key,null);}
	
	static String get(String key,String def) {
		String stored=defs.stringForKey(key);
		if (stored==null) return def;
		return stored;
	}
	
	static boolean getBoolean(String key,boolean def) {
		String stored=defs.stringForKey(key);
		if (stored==null) return def;
		// Only "false" or "0" read as false. Any other stored text reads as true, so keys written
		// by putInt (1/0) and putBoolean read back alike.
		if ("false".equals(stored) || "0".equals(stored)) return false;
		return true;
	}
	
	// convenient when you don't define a default since the default is simply 0 (i.e. not set)
	static int getInt(String key) {return getInt(key,0);}
	
	static int getInt(String key,int def) {
		String stored=defs.stringForKey(key);
		if (stored==null) return def;
		// Text that is not an integer throws NumberFormatException instead of falling back to def.
		return Integer.parseInt(stored);
	}
	
	static float getFloat(String key,float def) {
		String stored=defs.stringForKey(key);
		if (stored==null) return def;
		return Float.parseFloat(stored);
	}
	
	static long getLong(String key) {
		return defs.longForKey(key);
	}
	
	// ********** put/write/"set" **********
	
	static void put(String key,String value) {defs.setObjectForKey(value,key);}
	/**
	 * Stored as the text "true" or "false".
	 */
	static void putBoolean(String key,boolean value) {defs.setObjectForKey(value+"",key);}
	static void putInt(String key,int value) {defs.setIntegerForKey(value,key);}
	static void putFloat(String key,float value) {defs.setFloatForKey(value,key);}
	static void putLong(String key,long value) {defs.setLongForKey(value,key);}
	
	static void sync() {defs.synchronize();}
	
} // end of class Prefs
