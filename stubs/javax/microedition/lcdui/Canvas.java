/*
 * Stand-in for the MIDP Canvas on Android: a View that the activity shows. The game paints on a
 * 640x360 bitmap on its own thread; the view scales that bitmap to its size, and touches and
 * keys reach the game in the 640x360 coordinates.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public abstract class Canvas extends View {

	public static final int SCREEN_W = 640;
	public static final int SCREEN_H = 360;

	/** The last finished frame. */
	public final Bitmap screen = Bitmap.createBitmap(SCREEN_W, SCREEN_H, Bitmap.Config.ARGB_8888);
	private final Graphics graphics = new Graphics(new android.graphics.Canvas(screen));
	private boolean repaintPending;

	protected Canvas() {
		super(CwaActivity.getInstance());
		CwaActivity.getInstance().current = this;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setFullScreenMode(boolean mode) {
	}

	public void repaint() {
		repaintPending = true;
	}

	/** Runs a pending paint to its end on the calling thread. */
	public void serviceRepaints() {
		if (repaintPending) {
			repaintPending = false;
			synchronized (screen) {
				graphics.reset();
				paint(graphics);
			}
			postInvalidate();
		}
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void hideNotify() {
	}

	protected void onDraw(android.graphics.Canvas canvas) {
		synchronized (screen) {
			canvas.drawBitmap(screen, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		int w = getWidth() > 0 ? getWidth() : SCREEN_W;
		int h = getHeight() > 0 ? getHeight() : SCREEN_H;
		int x = (int) (event.getX() * SCREEN_W / w);
		int y = (int) (event.getY() * SCREEN_H / h);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pointerReleased(x, y);
			break;
		}
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int code = midpKey(keyCode);
		if (code == 0) {
			return super.onKeyDown(keyCode, event);
		}
		keyPressed(code);
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int code = midpKey(keyCode);
		if (code == 0) {
			return super.onKeyUp(keyCode, event);
		}
		keyReleased(code);
		return true;
	}

	/** Android key codes to the MIDP codes: arrows -1..-4, fire -5, soft keys -6 and -7, digits. */
	static int midpKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return -5;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return 42;
		case KeyEvent.KEYCODE_POUND:
			return 35;
		default:
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				return 48 + keyCode - KeyEvent.KEYCODE_0;
			}
			return 0;
		}
	}
}
