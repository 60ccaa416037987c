/*
 * Reads and writes shared preferences. Plain int, string and boolean values go in one file, and
 * per-key sets of "id,value" strings go in another to hold per-id flags or values. Set helpers
 * load a copy, change it and write the whole set back with a synchronous commit, so a later read
 * sees the change.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CollectPrefs
{

	public static Set<String> getCollectSet(Context context, String key)
	{
		// Returns an empty set when the key is missing, and a copy otherwise: the store's own set
		// must not be changed.
		return new HashSet<String>(context.getSharedPreferences("yosemite", Context.MODE_PRIVATE)
				.getStringSet(key, new HashSet<String>()));
	}

	/**
	 * The plain int, string and boolean helpers use the "ssj" file, while the set helpers use
	 * "yosemite".
	 */
	public static void putIntPref(Context context, String key, int value)
	{
		context.getSharedPreferences("ssj", Context.MODE_PRIVATE)
				.edit().putInt(key, value).commit();
	}

	public static void putStringPref(Context context, String key, String value)
	{
		context.getSharedPreferences("ssj", Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	public static void saveCollectSet(Context context, String key, Set<String> collectSet)
	{
		SharedPreferences sp = context.getSharedPreferences("yosemite", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// One commit clears the key and writes the set, so a stop between them loses nothing.
		editor.remove(key);
		editor.putStringSet(key, collectSet);
		boolean flag = editor.commit();
		AppLogger.debug(key, "" + flag);
	}

	/**
	 * Finds the first entry that begins with the id and a comma, and parses the text after the
	 * comma as a boolean. For id 42, "42,true" gives true and "42,yes" gives false, and "420,true"
	 * never matches because the comma is part of the prefix. No match gives false.
	 */
	public static boolean isCollected(Context context, String key, long id)
	{
		Set<String> set = CollectPrefs.getCollectSet(context, key);

		if (set != null)
		{
			Iterator<String> iter = set.iterator();
			while (iter.hasNext())
			{
				String cStr = iter.next();
				if (cStr.startsWith(id + ","))
				{
					String[] arr = cStr.split(",");
					if (arr.length > 1)
					{
						return Boolean.valueOf(arr[1]).booleanValue();
					}
					else
					{
						return false;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Replaces the id's entry with "id,value", or adds it if there is none, and saves. It returns
	 * true whatever the commit did, since saveCollectSet only logs that result.
	 */
	public static boolean addCollectEntry(Context context, String key, long id, String value)
	{
		Set<String> set = getCollectSet(context, key);
		if (set != null)
		{
			String existing = null;
			// If several entries share the id prefix, only the last one iterated is removed.
			for (String ent : set)
			{
				if (ent.startsWith(id + ","))
				{
					existing = ent;
				}
			}

			if (existing != null)
			{
				set.remove(existing);
			}
		}
		else
		{
			set = new HashSet<String>();
		}
		set.add(id + "," + value);
		saveCollectSet(context, key, set);
		return true;
	}

	/**
	 * Does the same replace-or-add, writing the boolean as text that isCollected reads back, so id
	 * 7 and true store "7,true".
	 */
	public static boolean setCollectFlag(Context context, String key, long id, boolean isCollected)
	{
		Set<String> set = getCollectSet(context, key);
		if (set != null)
		{
			String existing = null;
			for (String ent : set)
			{
				if (ent.startsWith(id + ","))
				{
					existing = ent;
				}
			}

			if (existing != null)
			{
				set.remove(existing);
			}
		}
		else
		{
			set = new HashSet<String>();
		}
		set.add(id + "," + isCollected);
		saveCollectSet(context, key, set);
		return true;
	}

	/**
	 * Returns false only when an exception is thrown, not when commit reports failure.
	 */
	public static boolean putStringInFile(Context context, String file, String key, String value)
	{
		try
		{
			SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
			editor.putString(key, value);
			editor.commit();
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}

	public static boolean getBoolPref(Context context, String key, boolean def)
	{
		return context.getSharedPreferences("ssj", Context.MODE_PRIVATE).getBoolean(key, def);
	}

	/**
	 * @param def     缺省值
	 */
	public static int getIntPref(Context context, String key, int def)
	{
		return context.getSharedPreferences("ssj", Context.MODE_PRIVATE).getInt(key, def);
	}

	/**
	 * Returns the text between the first and second comma, so "7,a,b" gives "a" and "7," gives
	 * null because split drops the empty tail.
	 */
	public static String getCollectValue(Context context, String key, long id)
	{
		Set<String> set = CollectPrefs.getCollectSet(context, key);
		if (set != null)
		{
			Iterator<String> iter = set.iterator();
			while (iter.hasNext())
			{
				String cStr = iter.next();
				if (cStr.startsWith(id + ","))
				{
					String[] arr = cStr.split(",");
					if (arr.length > 1)
					{
						return arr[1];
					}
					else
					{
						return null;
					}
				}
			}
		}

		return null;
	}

	public static String getStringPref(Context context, String key, String def)
	{
		return context.getSharedPreferences("ssj", Context.MODE_PRIVATE).getString(key, def);
	}

	public static void removePref(Context context, String key)
	{
		context.getSharedPreferences("ssj", Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	public static void putBoolPref(Context context, String key, boolean value)
	{
		context.getSharedPreferences("ssj", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static String getStringFromFile(Context context, String file, String key)
	{
		try
		{
			return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
		}
		catch (Exception e)
		{
		}
		return null;
	}
}
