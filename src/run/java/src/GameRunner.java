package src;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command: launches GameMidlet under Robolectric as the host would, starts any
 * activity the game asks for, idles the main looper while the game thread runs, and plays the
 * script in -Dscript ("wait N; tap X Y; drag X1 Y1 X2 Y2; key up|down|left|right|ok|back|fire;
 * until STATE; pause; resume"), printing the game state after each step and saving the screen
 * as target/frames/NN.png. The tests drive the game through the same methods.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRunner {

	static ActivityController<GameMidlet> controller;
	static GameMidlet midlet;
	static GameCanvas canvas;

	/** Launches the game; the host's media player is told every data source is playable. */
	public static GameCanvas start() {
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(GameMidlet.class).setup();
		midlet = controller.get();
		canvas = midlet.canvas;
		return canvas;
	}

	/** Starts, turns the music on, skips the intro and starts a new game: the first fight. */
	public static GameCanvas newGame() {
		start();
		until(9);
		tap(10, 350);
		until(1);
		tap(320, 180);
		waitFrames(15);
		key("ok");
		until(3);
		return canvas;
	}

	/** Lets the game run n frames (at most 2 s each), idling the main looper meanwhile. */
	public static void waitFrames(int n) {
		for (int i = 0; i < n; i++) {
			int frame = canvas.publiccounter;
			for (int t = 0; t < 100 && frame == canvas.publiccounter; t++) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				idle();
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(midlet).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			try {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class);
				Robolectric.buildActivity(c, next).setup();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the game is in the state, at most 600 frames; false if it never got there. */
	public static boolean until(int state) {
		for (int i = 0; i < 600 && canvas.gamestate != state; i++) {
			waitFrames(1);
		}
		return canvas.gamestate == state;
	}

	public static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitFrames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		waitFrames(2);
	}

	/** Presses at one point, moves to the other over four steps and holds there. */
	public static void press(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
	}

	public static void release() {
		touch(MotionEvent.ACTION_UP, 0, 0);
		waitFrames(1);
	}

	static void touch(int action, int x, int y) {
		int w = canvas.getWidth() > 0 ? canvas.getWidth() : 640;
		int h = canvas.getHeight() > 0 ? canvas.getHeight() : 360;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x * w / 640f, y * h / 360f, 0);
		canvas.dispatchTouchEvent(e);
		e.recycle();
	}

	static final String[] KEYS = { "up", "down", "left", "right", "ok", "back", "fire" };
	static final int[] CODES = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER,
			KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER };

	/** Presses and releases a key through the view, then lets two frames run. */
	public static void key(String name) {
		int code = CODES[java.util.Arrays.asList(KEYS).indexOf(name)];
		canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		canvas.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitFrames(2);
	}

	/** The colour of a screen pixel of the last frame, as 0xRRGGBB. */
	public static int pixel(int x, int y) {
		synchronized (canvas.screen) {
			return canvas.screen.getPixel(x, y) & 0xffffff;
		}
	}

	public static void save(String name) {
		File dir = new File("target/frames");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			synchronized (canvas.screen) {
				canvas.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void pause() {
		controller.pause();
		waitFrames(2);
	}

	@Test
	public void play() {
		start();
		String script = System.getProperty("script", "until 9");
		int n = 0;
		for (String step : script.split(";")) {
			String[] a = step.trim().split("\\s+");
			switch (a[0]) {
			case "wait":
				waitFrames(Integer.parseInt(a[1]));
				break;
			case "tap":
				tap(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				break;
			case "drag":
				press(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]),
						Integer.parseInt(a[4]));
				waitFrames(a.length > 5 ? Integer.parseInt(a[5]) : 10);
				release();
				break;
			case "key":
				key(a[1]);
				break;
			case "until":
				until(Integer.parseInt(a[1]));
				break;
			case "pause":
				pause();
				break;
			case "resume":
				controller.resume();
				break;
			}
			waitFrames(1);
			String name = String.format("%02d", n++);
			save(name);
			System.out.println(name + " [" + step.trim() + "] gamestate=" + canvas.gamestate
					+ (canvas.menu != null ? " menustate=" + canvas.menu.menustate : "")
					+ (canvas.logic != null ? " uistate=" + canvas.logic.uistate : "")
					+ (canvas.mapm != null ? " map=" + canvas.mapm.mapindex : ""));
		}
		canvas.quitGame();
	}
}
