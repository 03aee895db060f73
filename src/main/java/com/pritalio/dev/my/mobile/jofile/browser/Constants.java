/*
 * Holds two fixed page addresses: the point-charge page that the browser's charge button loads,
 * and a play-list page.
 */
package com.pritalio.dev.my.mobile.jofile.browser;

public class Constants
{
	public final static String URL_POINT_CHARGE = "https://m.charge-site.example/charge/charge_point1.html";

	public final static String URL_PLAY_LIST ="https://m.player-site.example/asp_app/video_player/player.php?mode=play_list";
}
