/*
 * Stand-in for the game hall's entry point (the hall is a server, not rebuilt here). It keeps
 * the settings it is given and the game's listener, and its hall service starts a single game
 * by calling the listener.
 */
package com.tom.pkgame.apis;

import android.app.Activity;

public class Apis {

	private static Apis instance;

	private PKGameListener listener;
	int freeCount;
	String cpid, gameid, channelid, version;
	/** The last score submitted, -1 when none was. */
	public int lastScore = -1;

	public static Apis getInstance() {
		if (instance == null) {
			instance = new Apis();
		}
		return instance;
	}

	public void init(Activity activity, int freeCount, String cpid, String gameid,
			String channelid, String version) {
		this.freeCount = freeCount;
		this.cpid = cpid;
		this.gameid = gameid;
		this.channelid = channelid;
		this.version = version;
	}

	public void setGameListener(PKGameListener listener) {
		this.listener = listener;
	}

	public GamehallService getGamehallService() {
		return new GamehallService();
	}

	/** Starts a game through the listener, handing it the callback that takes the score. */
	public void startGame(Activity activity) {
		if (listener != null) {
			listener.onStartGame(new CpInvokeOnGameEnd());
		}
	}

	public class GamehallService {
		public void startSingleGame(Activity activity) {
			startGame(activity);
		}
	}
}
