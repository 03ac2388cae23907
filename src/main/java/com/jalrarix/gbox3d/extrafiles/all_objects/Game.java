package com.jalrarix.gbox3d.extrafiles.all_objects;

import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  Game persist the information of one game of a category, as the
 *  getContent api sends it.
 */
public class Game implements Serializable
{
	// tag to use in debug logs.
	private static final String tag = "Game";

	private String id;
	private String title;
	private String description;
	// url that plays the game.
	private String content;
	private String thumbnailLarge;
	private String avrate;
	private String ownrate;
	private String isFavorite;
	private String isPremium;
	private int playCount;
	private String packageid;
	private String category;
	private String categoryId;

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getContent()
	{
		return content;
	}

	public String getThumbnailLarge()
	{
		return thumbnailLarge;
	}

	public String getAvrate()
	{
		return avrate;
	}

	public String getOwnrate()
	{
		return ownrate;
	}

	public String getIsFavorite()
	{
		return isFavorite;
	}

	public String getIsPremium()
	{
		return isPremium;
	}

	public int getPlayCount()
	{
		return playCount;
	}

	public String getpackageid()
	{
		return packageid;
	}

	public String getCategory()
	{
		return category;
	}

	public String getCategoryId()
	{
		return categoryId;
	}

	/**
	 * Constructs the games of one category from the Content array of the
	 * getContent api.
	 * @param contentArray             json array of the games of the category.
	 * @param categoryName             name of the category of the games.
	 * @param categoryId               id of the category of the games.
	 * @return ArrayList<Game>         the games read before any error.
	 */
	public static ArrayList<Game> getGames(JSONArray contentArray, String categoryName, String categoryId)
	{
		ArrayList<Game> games = new ArrayList<>();
		try
		{
			for (int i = 0; i < contentArray.length(); i++)
			{
				JSONObject objGame = contentArray.getJSONObject(i);
				Game game = new Game();
				game.id = objGame.optString("ID", "");
				game.title = objGame.optString("Title", "");
				game.description = objGame.optString("Description", "");
				game.content = objGame.optString("Url", "");
				game.thumbnailLarge = objGame.optString("ThumbnailLarge", "");
				game.avrate = objGame.optString("AvRate", "0");
				game.ownrate = objGame.optString("OwnRate", "0");
				game.isFavorite = objGame.optString("IsFavorite", "False");
				game.isPremium = objGame.optString("IsPremium", "False");
				game.playCount = objGame.optInt("PlayCount", 0);
				game.packageid = objGame.optString("PackageID", "");
				game.category = categoryName;
				game.categoryId = categoryId;
				games.add(game);
			}
		} catch (Exception e) {
			BoxLogs.e(tag, "getGames Error : " + e.toString());
		}
		return games;
	}
}
