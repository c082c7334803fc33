/*
 * Stand-in for the MIDP-on-Android host activity: it keeps the running activity for
 * getInstance() and tells the shown Canvas when the activity pauses.
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.os.Bundle;

public class CwaActivity extends Activity {

	private static CwaActivity instance;

	Canvas current;

	public static CwaActivity getInstance() {
		return instance;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	protected void onResume() {
		super.onResume();
		instance = this;
	}

	protected void onPause() {
		super.onPause();
		if (current != null) {
			current.hideNotify();
		}
	}
}
