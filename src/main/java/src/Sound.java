package src;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import javax.microedition.lcdui.CwaActivity;

/**
 * Plays one looping music file at a time with Android's media player; volume runs from 0
 * (silent) to 4.
 */
public class Sound {

	int volume;
	MediaPlayer player;

	public void createMusic(String path) {
		closeMusic();
		try {
			AssetFileDescriptor fd = CwaActivity.getInstance().getAssets().openFd(path.substring(1));
			player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.setLooping(true);
			player.prepare();
			setVolume();
		} catch (Exception e) {
			e.printStackTrace();
			player = null;
		}
	}

	public void setVolume() {
		if (player != null) {
			player.setVolume(volume / 4f, volume / 4f);
		}
	}

	/** Silent at volume 0: nothing plays. */
	public void playMusic() {
		if (player != null && volume > 0) {
			player.start();
		}
	}

	public void closeMusic() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
