/*
 * Stand-in for the MIDP Font on Android: the small system font is sized so that a Chinese glyph
 * is about 20 px wide, to fit the game's 26 px lines.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;

public class Font {

	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int SIZE_SMALL = 8;

	private static Font small;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(float textSize) {
		paint.setTextSize(textSize);
	}

	public static Font getFont(int face, int style, int size) {
		if (small == null) {
			small = new Font(20);
		}
		return small;
	}

	public int charWidth(char ch) {
		return (int) Math.ceil(paint.measureText(String.valueOf(ch)));
	}
}
