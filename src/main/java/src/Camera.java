package src;

/**
 * The view over the map: x, y are the map coordinates of its top-left corner, kept inside the
 * map. It follows a role by its foot point (spritex, spritez); a shake offsets getX/getY for
 * shaketime frames.
 */
public class Camera implements GameData {

	GameCanvas canvas;
	int x, y;
	int w, h;
	int mapw, maph;
	int shakex, shakey;
	int shaketime;
	Sprite role;

	public Camera(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public int getX() {
		return x + shakex;
	}

	public int getY() {
		return y + shakey;
	}

	public void setCamera(int x, int y, int w, int h, int mapw, int maph) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.mapw = mapw;
		this.maph = maph;
		shakex = 0;
		shakey = 0;
		shaketime = 0;
	}

	public void setCameraRole(Sprite role) {
		this.role = role;
	}

	public void resetCamera() {
		resetRPGCamera(role);
	}

	public void cameraProcess() {
		RPGcameraProcess(role);
		shakeProcess();
	}

	/** During a map event the view holds still, only the shake runs out. */
	public void eventCameraProcess() {
		shakeProcess();
	}

	void shakeProcess() {
		if (shaketime > 0) {
			shaketime--;
			shakex = shaketime % 2 == 0 ? 4 : -4;
			shakey = shaketime % 2 == 0 ? -3 : 3;
		} else {
			shakex = 0;
			shakey = 0;
		}
	}

	public void resetRPGCamera(Sprite role) {
		if (role != null) {
			x = clamp(role.spritex - w / 2, mapw - w);
			y = clamp(role.spritez - h / 2, maph - h);
		}
	}

	/** Moves half the way to the role each frame. */
	public void RPGcameraProcess(Sprite role) {
		if (role != null) {
			x = clamp(x + (role.spritex - w / 2 - x) / 2, mapw - w);
			y = clamp(y + (role.spritez - h / 2 - y) / 2, maph - h);
		}
	}

	static int clamp(int v, int max) {
		if (v > max) {
			v = max;
		}
		return v < 0 ? 0 : v;
	}

	/** Whether a map-space box overlaps the view. */
	public boolean isinCamera(int bx, int by, int bw, int bh) {
		return bx < x + w && bx + bw > x && by < y + h && by + bh > y;
	}
}
