/*
 * Walks the in-game screens from a new game's first fight with keys and taps, then reads the
 * GameLogic state fields. It covers the system menu, saving and continuing, the role menu, shops,
 * the forge, missions and a two-way choice. open calls openUi and steps two frames before keys go
 * in. Many checks count on the new game's set-up of 100 gold and three 云南白药, and stop quits each
 * game.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static src.GameData.*;
import static src.GameRunner.*;

import com.tom.pkgame.apis.Apis;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The in-game screens, reached from a new game's first fight. Shops and the forge open with
 * logic.openUi: on this branch no village NPC opens them yet.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	GameCanvas c;
	GameLogic l;

	@After
	public void stop() {
		c.quitGame();
		waitFrames(2);
	}

	/** Start, music on, skip the intro, first menu item (new game without a save). */
	void toFight() {
		c = GameRunner.newGame();
		assertEquals(3, c.gamestate);
		waitFrames(3);
		l = c.logic;
	}

	void keys(String k, int n) {
		for (int i = 0; i < n; i++) {
			key(k);
		}
	}

	void open(int ui) {
		l.openUi(ui);
		waitFrames(2);
	}

	@Test
	public void systemMenuResumesOpensSettingsAndHelpAndReturnsToTheMenuWithTheScore() {
		toFight();
		// back opens state 7 with uistate 0. The second entry below the first opens settings
		// (systemmenustate 1), the next opens help (2), and three ups reach resume.
		key("back");
		assertEquals(7, c.gamestate);
		assertEquals(0, l.uistate);
		keys("down", 2);
		key("ok");
		assertEquals(1, l.systemmenustate);
		key("back");
		key("down");
		key("ok");
		assertEquals(2, l.systemmenustate);
		key("back");
		assertEquals(0, l.systemmenustate);
		keys("up", 3);
		key("ok");
		assertEquals(3, c.gamestate);
		key("back");
		// Four downs reach quit. Tapping 140,180 confirms it, goes to the menu (state 1) and
		// reports jifen, at least 10, as the last score.
		keys("down", 4);
		key("ok");
		assertTrue(l.iscommand);
		tap(140, 180);
		assertTrue(until(1));
		waitFrames(3);
		assertEquals(c.jifen, Apis.getInstance().lastScore);
		assertTrue(c.jifen >= 10);
	}

	@Test
	public void saveIsContinuedAfterARestart() {
		toFight();
		// Gold, bag, weapons, missions, statistics and life are set so that each can be checked
		// after the restart.
		l.gold = 777;
		l.additem(铁, 2);
		l.weaponboxdata[3][0] = 5;
		l.missionprogress[0] = 2;
		l.tongjidata[杀敌数] = 9;
		l.playerlife = 123;
		byte map = c.mapm.mapindex;
		key("back");
		key("down");
		key("ok");
		// The save is the system menu's second entry (uistate 8). Saving counts 存档次数 once.
		assertEquals(8, l.uistate);
		key("ok");
		assertEquals(1, l.savestate);
		key("ok");
		assertEquals(0, l.uistate);
		c.quitGame();
		waitFrames(2);
		// After the restart, music is turned on at 10,350 and the menu's first entry is continue
		// (menudata 0).
		c = start();
		assertTrue(until(9));
		tap(10, 350);
		assertTrue(until(1));
		assertEquals(0, c.menu.menudata[0]);
		tap(320, 180);
		waitFrames(15);
		key("ok");
		assertTrue(until(3));
		l = c.logic;
		assertEquals(777, l.gold);
		assertEquals(2, l.getitemnum(铁));
		assertEquals(5, l.weaponboxdata[3][0]);
		assertEquals(2, l.missionprogress[0]);
		assertEquals(9, l.tongjidata[杀敌数]);
		assertEquals(1, l.tongjidata[存档次数]);
		assertEquals(123, l.playerlife);
		assertEquals(map, c.mapm.mapindex);
	}

	@Test
	public void roleMenuEquipsSellsUsesAMedicineAndDrops() {
		toFight();
		// Weapon 5 in slot 1 shows as the preview after four frames, and equipping it adds 35
		// attack.
		l.weaponboxdata[1][0] = 5;
		tap(611, 51);
		tap(371, 51);
		assertEquals(1, l.uistate);
		assertEquals(1, l.rolemenuselectedindex);
		key("down");
		waitFrames(4);
		assertEquals(5, l.previewweapon);
		key("ok");
		key("ok");
		assertEquals(1, l.playerweaponindex);
		assertEquals(l.playerattack + 35, l.getAttack());
		key("ok");
		key("up");
		key("ok");
		key("right");
		key("ok");
		key("ok");
		// Selling slot 0 gives 25 (100 to 125) and leaves that slot at -1.
		assertEquals(125, l.gold);
		assertEquals(-1, l.weaponboxdata[0][0]);
		key("right");
		assertEquals(2, l.rolemenuselectedindex);
		// A potion from the role menu heals 100 and takes one of three. Dropping the last two
		// leaves none.
		l.playerlife = 100;
		key("ok");
		key("ok");
		assertEquals(200, l.playerlife);
		assertEquals(2, l.getitemnum(云南白药));
		key("ok");
		key("ok");
		key("right");
		key("ok");
		assertEquals(3, l.commandstate);
		key("up");
		key("ok");
		assertEquals(0, l.getitemnum(云南白药));
		key("right");
		key("ok");
		assertEquals(20, l.uistate);
		// The next tab (uistate 20) scrolls its start to 2 after nine downs. The tab after it is
		// uistate 21.
		keys("down", 9);
		assertEquals(2, l.chengjiustartindex);
		key("back");
		key("down");
		key("ok");
		assertEquals(21, l.uistate);
		key("back");
		key("back");
		assertEquals(3, c.gamestate);
	}

	@Test
	public void shopsChargeGoldAndRefuseShortGoldOrAFullBag() {
		toFight();
		open(3);
		key("ok");
		keys("up", 2);
		// Up twice sets 3 of 云南白药, which 100 gold cannot pay for, so a tishi refuses it.
		assertEquals(3, l.buynum);
		key("ok");
		assertTrue(l.isshowtishi);
		assertEquals(100, l.gold);
		assertEquals(3, l.getitemnum(云南白药));
		key("ok");
		l.gold = 1000;
		key("ok");
		key("up");
		key("ok");
		key("ok");
		// With 1000 gold, 2 more cost 100 (50 each), and selling one gives back 25.
		assertEquals(900, l.gold);
		assertEquals(5, l.getitemnum(云南白药));
		key("right");
		key("ok");
		key("ok");
		key("ok");
		assertEquals(925, l.gold);
		assertEquals(4, l.getitemnum(云南白药));
		// Bag slots 1 to BEIBAOMAX - 1 are filled, so item 1 has no room and nothing is charged.
		for (int i = 1; i < l.BEIBAOMAX; i++) {
			l.itemboxdata[i][0] = (byte) (10 + i);
			l.itemboxdata[i][1] = 1;
		}
		key("left");
		key("down");
		key("ok");
		key("ok");
		assertTrue(l.isshowtishi);
		assertEquals(925, l.gold);
		assertEquals(0, l.getitemnum(1));
		key("ok");
		key("back");
		assertEquals(3, c.gamestate);
		// Shop 14 sells weapon 1 into slot 1 for 200.
		open(14);
		key("down");
		key("ok");
		key("ok");
		assertEquals(725, l.gold);
		assertEquals(1, l.weaponboxdata[1][0]);
	}

	@Test
	public void forgeSaysWhatIsMissingThenForgesThroughItsAnimation() {
		toFight();
		open(13);
		key("ok");
		assertEquals(2, l.uistate);
		key("right");
		assertEquals(1, l.duanzaolist[l.duanzaoselectedindex]);
		// Recipe 1 still lists 铜×1 as missing while one 铜 is held, so it needs two.
		l.additem(铜, 1);
		key("ok");
		key("ok");
		assertTrue(l.isshowtishi);
		assertTrue(l.tishiword[0].indexOf("铜×1") > 0);
		assertEquals(100, l.gold);
		assertEquals(1, l.getitemnum(铜));
		key("ok");
		l.additem(铜, 1);
		key("ok");
		key("ok");
		// With two 铜, forging shows state 2 and, after 20 frames, state 3. It takes all 100 gold
		// and both 铜 and puts weapon 1 in slot 1.
		assertEquals(2, l.duanzaostate);
		waitFrames(20);
		assertEquals(3, l.duanzaostate);
		assertEquals(1, l.weaponboxdata[1][0]);
		assertEquals(0, l.gold);
		assertEquals(0, l.getitemnum(铜));
		key("ok");
		key("right");
		key("ok");
		key("ok");
		// The next recipe is missing a 剑谱. The manual screen is uistate 18.
		assertTrue(l.tishiword[0].indexOf("剑谱") > 0);
		key("ok");
		key("back");
		key("down");
		key("ok");
		assertEquals(18, l.uistate);
		key("ok");
		assertEquals(1, l.jianpustate);
	}

	@Test
	public void missionsProgressPayAndAreOfferedAndAbandoned() {
		toFight();
		tap(611, 51);
		tap(491, 51);
		assertEquals(4, l.uistate);
		assertTrue(l.missioninfo[0].indexOf("初入江湖") > 0);
		key("back");
		// Five 宋兵 kills finish mission 0 and offer mission 1. They pay 200 gold (100 to 300) and
		// three 云南白药 (3 to 6).
		for (int i = 0; i < 5; i++) {
			l.checkmission(1, (byte) 0, 宋兵);
		}
		assertEquals(2, l.missionstate[0]);
		assertEquals(1, l.missionstate[1]);
		assertEquals(300, l.gold);
		assertEquals(6, l.getitemnum(云南白药));
		key("ok");
		// checkmission(4, 1, 0) lets screen 17 offer mission 5. Abandoning it from the list sets
		// its state back to 0.
		l.checkmission(4, (byte) 1, 0);
		open(17);
		key("ok");
		assertEquals(1, l.missionstate[5]);
		key("ok");
		open(4);
		key("right");
		assertEquals(1, l.mlistshownum);
		key("ok");
		key("ok");
		key("ok");
		assertEquals(0, l.missionstate[5]);
	}

	@Test
	public void aTwoWayChoiceReturnsTheAnswer() {
		toFight();
		// choiceword is set before the screen opens. Down then ok answers 1 and returns to the
		// fight.
		l.choiceword = "去吗？";
		open(9);
		key("down");
		key("ok");
		assertEquals(1, l.choiceselectedindex);
		assertEquals(3, c.gamestate);
	}
}
