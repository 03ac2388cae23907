package com.jalrarix.gbox3d.extrafiles.all_objects;

import com.jalrarix.gbox3d.gbmain.main_utility.BoxLogs;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 *  GamesCategory persist the category information of the games of 
 *  respective url and categories. It contains properties to store the games 
 *  and category information or json data.
 */
public class GamesCategoryNew implements Serializable
{
	// tag to use in debug logs.
	private static final String tag = "GamesCategoryNew"; 
	
	// id of the category.
	private String id;
	
	// name of the category.
	private String name;
	
	// thumbnail path of the category image.
	private String thumbnail;
	
	// list of the games of the category.
	private ArrayList<Game> Games_content;
	
	/**
	 * GamesCategoryNew default constructor. 
	 */
	public GamesCategoryNew(){	}
	
	/**
	 * The list is kept by reference, not copied, and getGames_content returns that same list.
	 * Changes made through either side show up in both.
	 */
	public GamesCategoryNew(String categoryID,String categoryName,String categoryThumbnail,ArrayList<Game> gamesContent)
	{
		this.id = categoryID;
		this.name = categoryName;
		this.thumbnail = categoryThumbnail;
		this.Games_content = gamesContent;
	}
	/**
	 * @return the id
	 */
	public String getId() 
	{
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) 
	{
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() 
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) 
	{
		this.name = name;
	}

	/**
	 * @return the thumbnail
	 */
	public String getThumbnail() 
	{
		return thumbnail;
	}

	/**
	 * @param thumbnail the thumbnail to set
	 */
	public void setThumbnail(String thumbnail) 
	{
		this.thumbnail = thumbnail;
	}
		
	/**
	 * @return the Games_content
	 */
	public ArrayList<Game> getGames_content() 
	{
		return Games_content;
	}

	
	/**
	 * Constructs the GamesCategory object on the basis of the getCategory 
	 * Json Object, setting the values of individual attributes.
	 * @param objCategory              json object that contains the category data.
	 * @return GamesCategory           Returns the GamesCategory object 
	 *                                 containing the json object data.
	 */
	public static GamesCategoryNew getCategory(JSONObject objCategory)
	{
		// This null never reaches the return, because the object is created first inside the try.
		// getCategory therefore always returns a category.
		GamesCategoryNew category = null;
		
		try
		{
			category = new GamesCategoryNew();
			
			// Both checks guard the read. Without isNull, a JSON null would come back from
			// getString as the string "null" and be stored as the id.
			if (objCategory.has("ID"))
			{
				if(!objCategory.isNull("ID"))
				{
					// getString coerces non-string values, so a numeric ID of 12 is stored as
					// "12".
					category.setId(objCategory.getString("ID"));
				}
			}
			
			if (objCategory.has("Name"))
			{
				if(!objCategory.isNull("Name"))
				{
					category.setName(objCategory.getString("Name"));
				}
			}
			
			if (objCategory.has("Icon"))
			{
				if(!objCategory.isNull("Icon"))
				{
					category.setThumbnail(objCategory.getString("Icon"));
				}
			}
			
		} catch (Exception e) {
			// On any error, the category is still returned, holding whatever fields were set
			// before the failure. A null objCategory yields an empty category. Games_content is
			// never filled here, so it stays null.
			BoxLogs.e(tag, "GetCategory Error : " + e.toString());
		}
		return category;
	}	
	
}
