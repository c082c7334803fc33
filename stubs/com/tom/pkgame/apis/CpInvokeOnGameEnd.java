/*
 * Stand-in for the game hall's end-of-game callback: it takes the score, keeps it in Apis and
 * says so on the log.
 */
package com.tom.pkgame.apis;

import android.app.Activity;
import android.util.Log;

public class CpInvokeOnGameEnd {

	public void submitScore(Activity activity, int score, String info) {
		Apis.getInstance().lastScore = score;
		Log.i("pkgame", "score submitted: " + score);
	}
}
