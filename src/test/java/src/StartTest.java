/*
 * Starts the game from scratch with GameRunner.start and drives the logo, the music question
 * (state 9), the main menu (state 1) and its settings, help, about, quit and pause screens with
 * keys and taps. toMenu answers the question with a left tap for music or a right tap for silence,
 * then taps past menustate 4 into the list. Some tests quit and start again, so stop quits only
 * the last canvas.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static src.GameRunner.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The start, the music choice and the main menu, driven as a new user would. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	GameCanvas c;

	@After
	public void stop() {
		c.quitGame();
		waitFrames(2);
	}

	/** Starts, answers the music question and skips the intro. */
	void toMenu(boolean music) {
		c = start();
		assertTrue(until(9));
		tap(music ? 10 : 630, 350);
		assertTrue(until(1));
		assertEquals(4, c.menu.menustate);
		tap(320, 180);
		assertEquals(0, c.menu.menustate);
	}

	@Test
	public void logoStagesThenMusicQuestion() {
		c = start();
		waitFrames(6);
		assertEquals(0, c.gamestate);
		// 5,5 is white in the first logo stage and black once logotime reaches 25. The question is
		// then drawn near the centre.
		assertEquals(0xffffff, pixel(5, 5));
		for (int i = 0; i < 60 && c.logo != null && c.logo.logotime < 25; i++) {
			waitFrames(1);
		}
		assertEquals(0, pixel(5, 5));
		assertTrue(until(9));
		waitFrames(1);
		assertTrue(pixel(320, 170) != 0 || pixel(300, 170) != 0 || pixel(340, 165) != 0);
	}

	@Test
	public void musicChoiceSetsVolumeAndLoadsTheMenu() {
		c = start();
		until(9);
		tap(10, 350);
		// Music on sets volume 2 and plays track 4 in the menu. Music off sets 0, passes through
		// state 5, and nothing plays.
		assertEquals(2, c.sound.volume);
		assertTrue(until(1));
		assertEquals(4, c.musicIndex);
		assertTrue(c.sound.player.isPlaying());
		c.quitGame();
		waitFrames(2);
		c = start();
		until(9);
		tap(630, 350);
		assertEquals(0, c.sound.volume);
		assertEquals(5, c.gamestate);
		assertTrue(until(1));
		assertFalse(c.sound.player.isPlaying());
	}

	@Test
	public void menuBrowsesWithWrapAndListsContinueOnlyWithASave() {
		toMenu(true);
		// Without a save the menu has 6 entries and wraps both ways. Record 6 with one byte adds
		// continue as entry 0, 7 in all, and continuing loads with loadindex 10.
		assertEquals(6, c.menu.menutotal);
		key("up");
		assertEquals(5, c.menu.menuindex);
		key("down");
		assertEquals(0, c.menu.menuindex);
		c.rms.openRMS();
		c.newRMS();
		c.setRecord(new byte[] { 3 }, 6);
		c.rms.closeRMS();
		c.quitGame();
		waitFrames(2);
		toMenu(true);
		assertEquals(7, c.menu.menutotal);
		assertEquals(0, c.menu.menudata[0]);
		key("ok");
		assertTrue(until(5));
		assertEquals(10, c.loadindex);
	}

	@Test
	public void settingsChangeTheVolumeAndTheMusicFollows() {
		toMenu(true);
		key("down");
		key("down");
		key("ok");
		assertEquals(1, c.menu.menustate);
		key("right");
		key("right");
		key("right");
		// Volume stops at 4 going right and at 0 going left, and 0 stops the player. One step
		// right plays again.
		assertEquals(4, c.sound.volume);
		for (int i = 0; i < 5; i++) {
			key("left");
		}
		assertEquals(0, c.sound.volume);
		assertFalse(c.sound.player.isPlaying());
		key("right");
		assertTrue(c.sound.player.isPlaying());
		key("back");
		assertEquals(0, c.menu.menustate);
	}

	@Test
	public void helpPagesWrapAndScrollAndAboutShowsOnePage() {
		toMenu(false);
		key("down");
		key("down");
		key("down");
		key("ok");
		assertEquals(2, c.menu.menustate);
		// Help has 5 pages and wraps left from 0 to 4. Down and up move startLine. About has one
		// page and closes with a tap at 600,330.
		assertEquals(5, c.helpinfo.length);
		key("left");
		assertEquals(4, c.helpIndex);
		key("right");
		key("right");
		assertEquals(1, c.helpIndex);
		key("down");
		assertEquals(1, c.startLine);
		key("up");
		assertEquals(0, c.startLine);
		key("back");
		assertEquals(0, c.menu.menustate);
		key("down");
		key("ok");
		assertEquals(3, c.menu.menustate);
		assertEquals(1, c.helpinfo.length);
		tap(600, 330);
		assertEquals(0, c.menu.menustate);
	}

	@Test
	public void quitAsksThenEndsTheActivity() {
		toMenu(false);
		// Up from the first entry wraps to quit. A tap on the right answers no, and one on the
		// left stops isrunning and finishes the activity.
		key("up");
		key("ok");
		assertTrue(c.menu.iscommand);
		tap(500, 180);
		assertFalse(c.menu.iscommand);
		key("ok");
		assertTrue(c.menu.iscommand);
		tap(140, 180);
		assertFalse(c.isrunning);
		waitFrames(1);
		assertTrue(midlet.isFinishing());
	}

	@Test
	public void pauseShowsTheNoticeAndResumes() {
		toMenu(true);
		// pause enters state 10 and drops the player. A tap resumes into the menu with the music
		// playing.
		pause();
		assertEquals(10, c.gamestate);
		assertEquals(null, c.sound.player);
		tap(600, 330);
		assertEquals(1, c.gamestate);
		assertTrue(c.sound.player.isPlaying());
	}

	@Test
	public void newGameAndPkGoThroughTheHall() {
		toMenu(false);
		// New game and PK both load through state 5 with loadindex 1, with startmode 0 and 2.
		key("ok");
		assertTrue(until(5));
		assertEquals(0, c.startmode);
		assertEquals(1, c.loadindex);
		assertTrue(until(3));
		c.quitGame();
		waitFrames(2);
		toMenu(false);
		key("down");
		key("ok");
		assertTrue(until(5));
		assertEquals(2, c.startmode);
		assertEquals(1, c.loadindex);
	}
}
