/*
 * Drives the game's village map end to end through GameRunner's helpers. Each test starts a new
 * game and loads straight into a chosen village map and door with toVillage. It then moves the
 * player by placing it on a cell, tapping map points or pressing keys. It checks game state, cell
 * position, camera, walk path and screen pixels. Cells are 40 px squares, and the helpers convert
 * between cells, sprite coordinates and camera-relative screen taps. The @After hook quits the
 * game through c, which only toVillage sets, so every test must call toVillage first.
 */
package src;

import static org.junit.Assert.*;
import static src.GameRunner.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VillageTest {

	GameCanvas c;

	@After
	public void stop() {
		c.quitGame();
		waitFrames(2);
	}

	/** New game from the start, then (paused, so the game thread holds still in state 10) the
	 * fight-to-village load, row 9, to door `door` of village map `map`; `seen` marks the village
	 * events as already run. */
	void toVillage(int map, int door, boolean seen) {
		c = GameRunner.newGame();
		assertEquals(3, c.gamestate);
		pause();
		c.mapm.nextmapindex = (byte) map;
		c.mapm.nextdoorindex = (byte) door;
		// The loop runs only when seen is true and sets flags 0 to 3; with seen false the flags
		// keep the values the new game gave them.
		for (int i = 0; seen && i < 4; i++) {
			c.mapm.rpgeventdone[i] = 1;
		}
		c.loadGameState(2, 9);
		controller.resume();
		// With the village events still pending, the load is expected to stop in state 11 rather
		// than 2.
		assertTrue(until(seen ? 2 : 11));
	}

	/** Puts the player on cell cx, cy and lets the camera settle. */
	void stand(int cx, int cy) {
		// Maps a cell to a sprite position: x to the cell's centre and z 32 px into it. For
		// example, cx 5 and cy 10 give 220 and 432, and cellx and celly read back 5 and 10.
		c.rolem.RPGplayerbox.setposition(cx * 40 + 20, 0, cy * 40 + 32);
		waitFrames(8);
	}

	int cellx() {
		return c.rolem.RPGplayerbox.spritex / 40;
	}

	int celly() {
		return c.rolem.RPGplayerbox.spritez / 40;
	}

	/** Taps the map point x, y. */
	void tapMap(int x, int y) {
		// tap takes screen points, so the camera origin is subtracted; with the camera at 0, 0,
		// map and screen points coincide.
		tap(x - c.camera.getX(), y - c.camera.getY());
	}

	@Test
	public void arrivesAtTheDoorWithTheCameraOnThePlayer() {
		toVillage(0, 2, true);
		assertEquals(0, c.mapm.mapindex);
		assertEquals(1, cellx());
		assertEquals(7, celly());
		int x = c.rolem.RPGplayerbox.spritex - c.camera.getX();
		assertTrue(x >= 0 && x < 640 && c.camera.getX() == 0);
		stand(22, 12);
		assertEquals(c.mapm.mapw - 640, c.camera.getX());
		assertEquals(c.mapm.maph - 360, c.camera.getY());
		assertNotEquals(0, pixel(8, 34));
	}

	@Test
	public void tapWalksAroundTheWall() {
		toVillage(0, 2, true);
		stand(5, 10);
		tapMap(5 * 40 + 20, 8 * 40 + 20);
		short[][] path = c.mapm.rpgpath;
		assertNotNull(path);
		// The straight route from row 10 to row 8 would be two steps, so a longer path shows that
		// the walk goes around something.
		assertTrue(path.length > 2);
		int px = 5, py = 10;
		for (short[] s : path) {
			// rpgblock is indexed [row][column]. Each step must be a free cell one orthogonal move
			// from the previous one, starting at the player's cell.
			assertFalse(c.mapm.rpgblock[s[1] / 40][s[0] / 40]);
			assertEquals(1, Math.abs(s[0] / 40 - px) + Math.abs(s[1] / 40 - py));
			px = s[0] / 40;
			py = s[1] / 40;
		}
		// Allows five frames per step plus four spare; the path is expected to be cleared once the
		// walk ends.
		waitFrames(path.length * 5 + 4);
		assertNull(c.mapm.rpgpath);
		assertEquals(5, cellx());
		assertEquals(8, celly());
	}

	@Test
	public void tapOnABlockWalksToItsSide() {
		toVillage(0, 2, true);
		stand(2, 5);
		tapMap(6 * 40 + 20, 7 * 40 + 20);
		short[] end = c.mapm.rpgpath[c.mapm.rpgpath.length - 1];
		assertFalse(c.mapm.rpgblock[end[1] / 40][end[0] / 40]);
		assertEquals(1, Math.abs(end[0] / 40 - 6) + Math.abs(end[1] / 40 - 7));
	}

	@Test
	public void keysMoveButNotIntoWalls() {
		toVillage(0, 2, true);
		stand(5, 10);
		int x = c.rolem.RPGplayerbox.spritex;
		key("right");
		assertEquals(x + 8, c.rolem.RPGplayerbox.spritex);
		int z = c.rolem.RPGplayerbox.spritez;
		// The start spritez is 432, and row 10 spans 400 to 439. At 8 px per press, four presses
		// lift the player at most 32 px and leave it in row 10.
		for (int i = 0; i < 4; i++) {
			key("up");
		}
		assertEquals(10, celly());
		assertTrue(c.rolem.RPGplayerbox.spritez < z);
	}

	@Test
	public void talkTypesLinesAndOpensTheShop() {
		toVillage(0, 2, true);
		stand(10, 5);
		assertTrue(c.logic.isshowKey);
		tap(c.logic.keyx - c.camera.getX(), c.logic.keyy - 15 - c.camera.getY());
		assertEquals(6, c.gamestate);
		assertEquals("药铺掌柜", c.logic.talkspeaker[0]);
		assertTrue(c.logic.talktyped < c.logic.linelength());
		// The first tap completes the line being typed. The second ends the talk and opens the
		// shop UI, which is set to return to state 2.
		tap(320, 300);
		assertEquals(127, c.logic.talktyped);
		tap(320, 300);
		assertEquals(7, c.gamestate);
		assertEquals(3, c.logic.uistate);
		assertEquals(2, c.logic.uireturnstate);
	}

	@Test
	public void chestGivesItsItemsOnce() {
		toVillage(0, 2, true);
		int n = c.logic.getitemnum(GameData.云南白药);
		stand(10, 10);
		assertEquals(n + 2, c.logic.getitemnum(GameData.云南白药));
		assertEquals(1, c.rolem.RPGchestbox[0].actionIndex);
		stand(3, 10);
		stand(9, 11);
		assertEquals(n + 2, c.logic.getitemnum(GameData.云南白药));
	}

	/** Walks onto the door cell cx, cy and waits for the map it leads to. */
	void through(int cx, int cy, int state) {
		tapMap(cx * 40 + 20, cy * 40 + 20);
		assertTrue(until(5));
		assertTrue(until(state));
		waitFrames(8);
	}

	@Test
	public void doorsLeadToTheirPlaces() {
		toVillage(0, 0, true);
		through(12, 0, 2);
		assertEquals(1, c.mapm.mapindex);
		assertEquals(8, cellx());
		assertEquals(7, celly());
		through(8, 8, 2);
		assertEquals(0, c.mapm.mapindex);
		assertEquals(12, cellx());
		assertEquals(1, celly());
		stand(2, 7);
		through(0, 7, 3);
		assertEquals(1, c.mapm.mapindex);
	}

	@Test
	public void wayOutOpensTheWorldMapAndATapTravels() {
		toVillage(0, 1, true);
		key("down");
		assertTrue(until(12));
		waitFrames(8);
		assertEquals(0, c.mapm.wholemapselectedindex);
		// The first tap on a place selects it; a second tap on the already selected place travels
		// there.
		tap(545, 199);
		assertEquals(1, c.mapm.wholemapselectedindex);
		tap(545, 199);
		assertTrue(until(2));
		assertEquals(1, c.mapm.mapindex);
		assertEquals(8, cellx());
		c.logic.shenmishangcounter = 1199;
		waitFrames(2);
		assertEquals(1, c.shenmiwordstate);
		assertTrue(c.rolem.RPGnpcbox[5].isdrawsprite);
	}

	@Test
	public void worldMapBackAndFightPlace() {
		toVillage(0, 1, true);
		key("down");
		assertTrue(until(12));
		waitFrames(8);
		key("back");
		assertTrue(until(2));
		assertEquals(0, c.mapm.mapindex);
		assertEquals(12, celly());
		key("down");
		assertTrue(until(12));
		waitFrames(8);
		tap(413, 164);
		key("ok");
		assertTrue(until(8));
		assertEquals(1, c.mapm.mapindex);
	}

	@Test
	public void arrivalAsideShowsAndATapSkips() {
		toVillage(0, 1, false);
		waitFrames(3);
		assertTrue(c.logic.asidecounter > 0);
		boolean lit = false;
		for (int x = 250; x < 390 && !lit; x++) {
			lit = pixel(x, 150) != 0;
		}
		assertTrue(lit);
		tap(320, 180);
		assertEquals(2, c.gamestate);
		assertEquals(-1, c.logic.asidecounter);
		stand(16, 8);
		assertEquals(6, c.gamestate);
		assertEquals(-1, c.logic.talkui);
	}

	@Test
	public void mapIconOpensTheWholeVillageMap() {
		toVillage(0, 2, true);
		tap(611, 51);
		tap(551, 51);
		assertEquals(8, c.gamestate);
		// The whole-map cell 2, 3 has its centre on screen at 80 + 2*20 + 10 = 130 and 50 + 3*20 +
		// 10 = 120.
		assertEquals(0x6fae4f, pixel(80 + 2 * 20 + 10, 50 + 3 * 20 + 10));
		tap(320, 180);
		assertEquals(2, c.gamestate);
	}
}
