package src;

import android.os.Bundle;

import javax.microedition.lcdui.CwaActivity;

/**
 * The start: the activity the Android host launches. It creates the game canvas and shows it;
 * destroyApp ends the activity when the game loop stops.
 */
public class GameMidlet extends CwaActivity {

	GameCanvas canvas;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canvas = new GameCanvas(this);
		setContentView(canvas);
		canvas.requestFocus();
	}

	public void destroyApp(boolean unconditional) {
		finish();
	}
}
