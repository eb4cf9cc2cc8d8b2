/*
 * Keeps string settings, such as the cloud API key, in the Java user preferences node of this
 * package.
 */
package eltabex;

import java.util.prefs.Preferences;

public class PyroPrefs
{
	public static final String FDSFEA_ApiKey = "FDSFEA_ApiKey";
	private static final Preferences s_prefs = Preferences.userNodeForPackage(PyroPrefs.class);

	public static String getString(String key)
	{
		return s_prefs.get(key, "");
	}
	public static void setString(String key, String value)
	{
		s_prefs.put(key, value);
	}
}
