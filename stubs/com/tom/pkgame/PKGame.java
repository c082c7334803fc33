/*
 * Stand-in for the game hall's PK activity (the hall is a server, not rebuilt here): opening it
 * starts a hall game at once by handing the game's listener its end-of-game callback.
 */
package com.tom.pkgame;

import android.app.Activity;
import android.os.Bundle;

import com.tom.pkgame.apis.Apis;

public class PKGame extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Apis.getInstance().startGame(this);
		finish();
	}
}
