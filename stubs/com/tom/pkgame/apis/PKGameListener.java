/*
 * Stand-in for the game hall's listener interface: the hall calls it to start a game.
 */
package com.tom.pkgame.apis;

public interface PKGameListener {
	void onStartGame(CpInvokeOnGameEnd invoke);
}
