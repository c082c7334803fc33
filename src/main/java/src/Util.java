package src;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.CwaActivity;
import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources from the assets and keeps the last act data read. An act data file
 * is text, one record a line: "M img x y w h" a module, "F m t dx dy ..." a frame of 4-number
 * parts, "A f d ..." an action row of (frame, delay) pairs, "B l t r b" the box of the next
 * frame id; '#' starts a comment line.
 */
public class Util {

	static short[] modules;
	static short[][] frames;
	static byte[][] actions;
	static short[] bea;

	static Random random = new Random();

	static InputStream open(String path) throws Exception {
		return CwaActivity.getInstance().getAssets().open(path.substring(1));
	}

	public static void readActData(String path) {
		Vector mlist = new Vector(), flist = new Vector(), alist = new Vector(), blist = new Vector();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(open(path), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}
				String[] parts = line.split("\\s+");
				short[] row = new short[parts.length - 1];
				for (int i = 0; i < row.length; i++) {
					row[i] = Short.parseShort(parts[i + 1]);
				}
				switch (parts[0].charAt(0)) {
				case 'M':
					mlist.addElement(row);
					break;
				case 'F':
					flist.addElement(row);
					break;
				case 'A':
					alist.addElement(row);
					break;
				case 'B':
					blist.addElement(row);
					break;
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		modules = join(mlist);
		bea = blist.size() == 0 ? null : join(blist);
		frames = new short[flist.size()][];
		flist.copyInto(frames);
		actions = new byte[alist.size()][];
		for (int i = 0; i < actions.length; i++) {
			short[] row = (short[]) alist.elementAt(i);
			actions[i] = new byte[row.length];
			for (int j = 0; j < row.length; j++) {
				actions[i][j] = (byte) row[j];
			}
		}
	}

	private static short[] join(Vector rows) {
		int n = 0;
		for (int i = 0; i < rows.size(); i++) {
			n += ((short[]) rows.elementAt(i)).length;
		}
		short[] all = new short[n];
		n = 0;
		for (int i = 0; i < rows.size(); i++) {
			short[] row = (short[]) rows.elementAt(i);
			System.arraycopy(row, 0, all, n, row.length);
			n += row.length;
		}
		return all;
	}

	/** The trimmed lines of a text asset, without empty lines and '#' comments. */
	static String[] readLines(String path) {
		Vector v = new Vector();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(open(path), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && line.charAt(0) != '#') {
					v.addElement(line);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	public static void clearActdata() {
		modules = null;
		frames = null;
		actions = null;
		bea = null;
	}

	/** Loads a PNG; null, with the error printed, when it can't be read. */
	public static Image createImage(String path) {
		try {
			InputStream in = open(path);
			Image image = Image.createImage(in);
			in.close();
			return image;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Image createImage1(String path) {
		return createImage(path);
	}

	/** A random int from 0 to n-1. */
	public static int getARandomInt(int n) {
		return random.nextInt(n);
	}
}
