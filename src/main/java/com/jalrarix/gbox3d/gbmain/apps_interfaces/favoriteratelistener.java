/*
 * Callback contract reporting rating and favorite button events with a game ID, an integer and the
 * Game.
 */
package com.jalrarix.gbox3d.gbmain.apps_interfaces;

import com.jalrarix.gbox3d.extrafiles.all_objects.Game;

import java.io.Serializable;

public interface favoriteratelistener extends Serializable {

    public void ratebuttonupdated(String GameID, int i, Game game);

    public void favoritebuttonclicked(String GameID, int likeCount, Game game);

}
