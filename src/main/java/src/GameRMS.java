/*
 * Keeps records in memory as a Vector of byte arrays and mirrors them into one file in the
 * activity's files folder. openRMS reloads the list from that file as a count followed by
 * length-prefixed byte blocks. Each add or set rewrites the whole file, and reads hand back
 * copies.
 */
package src;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.CwaActivity;

/**
 * A record store kept as one file in the app's files folder, so records outlive the process.
 * Record ids start at 1, as in MIDP.
 */
public class GameRMS {

	String name;
	Vector records = new Vector();

	public GameRMS(String name) {
		this.name = name;
	}

	File file() {
		return new File(CwaActivity.getInstance().getFilesDir(), name + ".rms");
	}

	public void openRMS() {
		// Cleared first, so a missing file gives an empty store and a failed read keeps only the
		// records read before the error.
		records.removeAllElements();
		File f = file();
		if (!f.exists()) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			int n = in.readInt();
			for (int i = 0; i < n; i++) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				records.addElement(data);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeRMS() {
		save();
	}

	void save() {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file()));
			out.writeInt(records.size());
			for (int i = 0; i < records.size(); i++) {
				byte[] data = (byte[]) records.elementAt(i);
				out.writeInt(data.length);
				out.write(data);
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getNumRMS() {
		return records.size();
	}

	public void addRMS(byte[] data) {
		// Cloned so later changes to the caller's array leave the stored record unchanged.
		records.addElement(data.clone());
		save();
	}

	public void setRMS(int id, byte[] data) {
		// Id 1 maps to element 0; an id outside 1..getNumRMS() makes the Vector throw.
		records.setElementAt(data.clone(), id - 1);
		save();
	}

	public byte[] readRMS(int id) {
		return ((byte[]) records.elementAt(id - 1)).clone();
	}
}
