package com.jalrarix.gbox3d.extrafiles.all_objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * TinyDB keeps lists in the shared preferences of the application:
 * lists of strings as json arrays and lists of games serialized.
 */
public class TinyDB
{
	private static final String tag = "TinyDB";
	private static final String PREFS_TINYDB = "GamesBoxLists";

	private SharedPreferences preferences;

	public TinyDB(Context context)
	{
		preferences = context.getSharedPreferences(PREFS_TINYDB, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the list of strings under the given key.
	 */
	public void putListString(String key, ArrayList<String> list)
	{
		preferences.edit().putString(key, new JSONArray(list).toString()).commit();
	}

	/**
	 * Returns the list of strings stored under the given key, empty if none.
	 */
	public ArrayList<String> getListString(String key)
	{
		ArrayList<String> list = new ArrayList<>();
		try
		{
			JSONArray array = new JSONArray(preferences.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++)
			{
				list.add(array.getString(i));
			}
		} catch (Exception e) {
			BoxLogs.e(tag, "getListString Error : " + e.toString());
		}
		return list;
	}

	/**
	 * Stores a copy of the list of games under the given key.
	 */
	public void putListObject(String key, ArrayList<Game> list)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new ArrayList<>(list));
			out.close();
			preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			BoxLogs.e(tag, "putListObject Error : " + e.toString());
		}
	}

	/**
	 * Returns a fresh copy of the list of games stored under the given key,
	 * empty if none.
	 * @param mClass       the class of the caller.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Game> getListObject(String key, Class<?> mClass)
	{
		try
		{
			String stored = preferences.getString(key, "");
			if (!stored.isEmpty())
			{
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
				return (ArrayList<Game>) in.readObject();
			}
		} catch (Exception e) {
			BoxLogs.e(tag, "getListObject Error : " + e.toString());
		}
		return new ArrayList<>();
	}

	public void remove(String key)
	{
		preferences.edit().remove(key).commit();
	}
}
