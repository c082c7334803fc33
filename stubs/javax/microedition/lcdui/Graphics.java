/*
 * Stand-in for the MIDP Graphics on Android: draws on an android.graphics.Canvas with MIDP's
 * anchors, clip, arcs, regions with the eight MIDP transforms, and RGB rows.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final android.graphics.Canvas canvas;
	private final int baseSave;
	private final Paint fill = new Paint();
	private final Paint stroke = new Paint();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int color = 0xff000000;

	Graphics(android.graphics.Canvas canvas) {
		this.canvas = canvas;
		this.baseSave = canvas.save();
		fill.setStyle(Paint.Style.FILL);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(1);
	}

	/** Clears clip and state before a new paint. */
	void reset() {
		canvas.restoreToCount(baseSave);
		canvas.save();
		setColor(0);
	}

	public void setColor(int rgb) {
		color = 0xff000000 | rgb;
		fill.setColor(color);
		stroke.setColor(color);
		font.paint.setColor(color);
	}

	/**
	 * MIDP treats setFont(null) as selecting the default font, but a null font here throws a
	 * NullPointerException when its paint is read.
	 */
	public void setFont(Font font) {
		this.font = font;
		font.paint.setColor(color);
	}

	public void setClip(int x, int y, int w, int h) {
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void fillRect(int x, int y, int w, int h) {
		canvas.drawRect(x, y, x + w, y + h, fill);
	}

	public void drawRect(int x, int y, int w, int h) {
		canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, stroke);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke);
	}

	/** MIDP angles run counter-clockwise from three o'clock; Android's run clockwise. */
	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, false, stroke);
	}

	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, true, fill);
	}

	public void drawString(String str, int x, int y, int anchor) {
		Paint p = font.paint;
		float w = p.measureText(str);
		Paint.FontMetrics fm = p.getFontMetrics();
		float dx = x;
		if ((anchor & HCENTER) != 0) {
			dx -= w / 2;
		} else if ((anchor & RIGHT) != 0) {
			dx -= w;
		}
		float dy;
		if ((anchor & BASELINE) != 0) {
			dy = y;
		} else if ((anchor & BOTTOM) != 0) {
			dy = y - fm.descent;
		} else if ((anchor & VCENTER) != 0) {
			dy = y - (fm.ascent + fm.descent) / 2;
		} else {
			dy = y - fm.ascent;
		}
		canvas.drawText(str, dx, dy, p);
	}

	public void drawChar(char ch, int x, int y, int anchor) {
		drawString(String.valueOf(ch), x, y, anchor);
	}

	/**
	 * An anchor with BASELINE is drawn as top here, whereas MIDP's drawImage throws
	 * IllegalArgumentException for it.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	/**
	 * Each transform maps a source point (u, v) of the w x h region to (a*u + b*v + c,
	 * d*u + e*v + f) in the drawn box: 0 none, 1 mirror+rot180, 2 mirror, 3 rot180,
	 * 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90 (rotations clockwise).
	 */
	public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y,
			int anchor) {
		boolean swap = transform >= 4;
		int dw = swap ? h : w;
		int dh = swap ? w : h;
		if ((anchor & HCENTER) != 0) {
			x -= dw / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= dw;
		}
		if ((anchor & VCENTER) != 0) {
			y -= dh / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= dh;
		}
		float[] m;
		switch (transform) {
		case 1:
			m = new float[] { 1, 0, 0, 0, -1, h };
			break;
		case 2:
			m = new float[] { -1, 0, w, 0, 1, 0 };
			break;
		case 3:
			m = new float[] { -1, 0, w, 0, -1, h };
			break;
		case 4:
			m = new float[] { 0, 1, 0, 1, 0, 0 };
			break;
		case 5:
			m = new float[] { 0, -1, h, 1, 0, 0 };
			break;
		case 6:
			m = new float[] { 0, 1, 0, -1, 0, w };
			break;
		case 7:
			m = new float[] { 0, -1, h, -1, 0, w };
			break;
		// A transform outside 0 to 7 draws untransformed here, where MIDP throws
		// IllegalArgumentException. This stub also does not check the region against the image
		// bounds.
		default:
			m = new float[] { 1, 0, 0, 0, 1, 0 };
			break;
		}
		Matrix matrix = new Matrix();
		matrix.setValues(new float[] { m[0], m[1], m[2] + x, m[3], m[4], m[5] + y, 0, 0, 1 });
		matrix.preTranslate(-sx, -sy);
		canvas.save();
		canvas.clipRect(x, y, x + dw, y + dh);
		canvas.drawBitmap(img.bitmap, matrix, bitmapPaint);
		canvas.restore();
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
			int height, boolean processAlpha) {
		int[] pixels = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int argb = rgbData[offset + row * scanlength + col];
				pixels[row * width + col] = processAlpha ? argb : argb | 0xff000000;
			}
		}
		Bitmap line = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(line, x, y, null);
		line.recycle();
	}
}
