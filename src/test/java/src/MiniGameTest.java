/*
 * Plays the village mini games and the tournament from a new game. toEntry goes from the first
 * fight to the village and opens one entry screen with openUi. enter or toRound then taps through
 * the choices, and each test watches minigamestate or wdhstate and checks gold and statistics. The
 * fee comes off before a game starts and a win pays out: minigamestate 5 ends in a win, 6 in a
 * loss, and 7 is a refused roll.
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

/** The drinking, gambling and vegetable games and the tournament, from their entry screens. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniGameTest {

	GameCanvas c;
	GameLogic l;

	@After
	public void stop() {
		c.quitGame();
		waitFrames(2);
	}

	/** A new game, the fight's way back to the village (row 9), then the entry screen n. */
	void toEntry(int n) {
		c = GameRunner.newGame();
		assertEquals(3, c.gamestate);
		// startSwitchScrren(0, 2, 4) takes the fight's way back to the village. The test waits for
		// state 2 and ten frames before opening the UI.
		c.startSwitchScrren(0, (byte) 2, 4);
		assertTrue(until(2));
		waitFrames(10);
		l = c.logic;
		l.openUi(n);
		waitFrames(1);
	}

	/** Through the three choices, the difficulty d of layout 29 and the fee question. */
	void enter(int d) {
		// 326,91 picks the first choice. The row for difficulty d sits at 80 + 35d and is tapped
		// twice before the fee question (iscommand) shows, and 194,219 accepts it.
		tap(326, 91);
		tap(318, 80 + d * 35);
		tap(318, 80 + d * 35);
		assertTrue(l.iscommand);
		tap(194, 219);
	}

	@Test
	public void drinkingWinPaysAndLeaves() {
		toEntry(5);
		l.gold = 500;
		enter(0);
		// Difficulty 0 costs 20 of 500. A win pays 60, so the gold ends at 540, and 喝酒等级 becomes
		// 1.
		assertEquals(480, l.gold);
		assertTrue(until(13));
		while (l.minigamestate == 0) {
			waitFrames(1);
		}
		for (int i = 0; i < 40 && l.minigamestate == 1; i++) {
			// Taps at 569,241 play the drinking rounds, up to 40, while the state is 1.
			tap(569, 241);
		}
		assertEquals(5, l.minigamestate);
		assertTrue(l.mgduishouscore < l.mgscore);
		assertEquals(540, l.gold);
		assertEquals(1, l.tongjidata[GameData.喝酒等级]);
		save("hejiu");
		// 40,320 leaves for the village and resets mgscore.
		tap(40, 320);
		assertTrue(until(2));
		assertEquals(0, l.mgscore);
	}

	@Test
	public void drinkingTopDifficultyEarnsTheTitle() {
		toEntry(5);
		l.gold = 500;
		enter(3);
		// Difficulty 3 costs 200 and a win pays 600: 500 - 200 + 600 = 900. It gives level 4 and
		// the 酒神 title, and the fire key plays as the taps do.
		assertEquals(300, l.gold);
		assertTrue(until(13));
		while (l.minigamestate == 0) {
			waitFrames(1);
		}
		for (int i = 0; i < 80 && l.minigamestate == 1; i++) {
			key("fire");
		}
		assertEquals(5, l.minigamestate);
		assertEquals(900, l.gold);
		assertEquals(4, l.tongjidata[GameData.喝酒等级]);
		assertTrue(l.chengjiudata[GameData.酒神]);
	}

	@Test
	public void lossesPayNothingAndAShortFeeStopsTheEntry() {
		toEntry(5);
		// With 10 gold the fee is refused with a tishi in state 7, and no gold is taken.
		l.gold = 10;
		enter(0);
		assertTrue(l.isshowtishi);
		assertEquals(7, c.gamestate);
		assertEquals(10, l.gold);
		tap(320, 180);
		key("back");
		// Keys reach difficulty 3, which costs 200 of 300. Doing nothing for up to 200 frames
		// loses (state 6) with no payout and level 0.
		l.gold = 300;
		key("down");
		key("down");
		key("down");
		key("ok");
		key("ok");
		assertEquals(100, l.gold);
		assertTrue(until(13));
		for (int i = 0; i < 200 && l.minigamestate < 5; i++) {
			waitFrames(1);
		}
		assertEquals(6, l.minigamestate);
		assertEquals(100, l.gold);
		assertEquals(0, l.tongjidata[GameData.喝酒等级]);
		key("ok");
		assertTrue(until(2));
		waitFrames(10);
		veg();
		l.openUi(11);
		waitFrames(1);
		enter(1);
		assertEquals(50, l.gold);
		assertTrue(until(15));
		while (l.minigamestate == 0) {
			waitFrames(1);
		}
		// Difficulty 1 of the vegetable game costs 50. mgtime is set 3 below toucairule[1][3] ×
		// 12, and five frames later the game is lost with no gold back.
		l.mgtime = l.toucairule[1][3] * 12 - 3;
		waitFrames(5);
		assertEquals(6, l.minigamestate);
		assertEquals(50, l.gold);
	}

	void veg() {
		// When RPGplayerbox is null, a new Sprite is supplied before the vegetable game, which
		// moves that sprite.
		if (c.rolem.RPGplayerbox == null) {
			c.rolem.RPGplayerbox = new Sprite(c);
		}
	}

	@Test
	public void vegetablesPickedInTimeWin() {
		toEntry(11);
		veg();
		Sprite p = c.rolem.RPGplayerbox;
		short x0 = p.spritex;
		l.gold = 500;
		enter(0);
		assertEquals(480, l.gold);
		assertTrue(until(15));
		while (l.minigamestate == 0) {
			waitFrames(1);
		}
		// A press at 79,240 lowers z - y, moving the player up the field.
		int y = p.spritez - p.spritey;
		press(79, 240, 79, 240);
		waitFrames(4);
		release();
		assertTrue(p.spritez - p.spritey < y);
		save("toucai");
		for (int n = 0; n < 5; n++) {
			int cell = 0;
			// Each round finds the first cell with a vegetable and centres the player on it, then
			// 590,280 picks it. The field is 4 columns of 64 px and rows of 62 px, so cell 5 is at
			// fieldx + 96 and y + fieldy + 92.
			while (l.vegcell[cell] == 0) {
				cell++;
			}
			p.spritex = (short) (l.fieldx + cell % 4 * 64 + 32);
			p.spritez = (short) (p.spritey + l.fieldy + cell / 4 * 62 + 30);
			tap(590, 280);
			assertEquals(0, l.vegcell[cell]);
		}
		waitFrames(2);
		assertEquals(5, l.minigamestate);
		// Five picks win: 480 + 60 = 540. Leaving afterwards restores the player's x from before
		// the game.
		assertEquals(540, l.gold);
		tap(40, 320);
		assertTrue(until(2));
		assertEquals(x0, p.spritex);
	}

	/** Rolls: the stake goes, and twice the stake comes back when the side matches the dice. */
	int roll(boolean big) {
		int g = l.gold;
		tap(big ? 165 : 473, 209);
		for (int i = 0; i < 30 && l.minigamestate == 2; i++) {
			waitFrames(1);
		}
		// Big wins when the three dice sum to 11 or more. The roll ends in state 5 on a win and 6
		// on a loss.
		boolean win = l.dice[0] + l.dice[1] + l.dice[2] >= 11 == big;
		assertEquals(win ? 5 : 6, l.minigamestate);
		assertEquals(g + (win ? l.mgstake : -l.mgstake), l.gold);
		return l.gold;
	}

	@Test
	public void gamblingStakeWonOrLost() {
		toEntry(10);
		l.gold = 100;
		tap(326, 91);
		tap(194, 219);
		assertTrue(until(14));
		waitFrames(8);
		// The stake starts at 10 and 324,41 adds 10. 40,320 confirms into state 1.
		assertEquals(10, l.mgstake);
		tap(324, 41);
		assertEquals(20, l.mgstake);
		tap(40, 320);
		assertEquals(1, l.minigamestate);
		roll(true);
		save("dubo");
		tap(40, 320);
		// After a roll, 40,320 goes to state 4, where 326,91 rolls again. 326,170 tapped twice
		// leaves.
		assertEquals(4, l.minigamestate);
		tap(326, 91);
		roll(false);
		tap(40, 320);
		tap(326, 170);
		tap(326, 170);
		assertTrue(until(2));
	}

	@Test
	public void gamblingStakeStaysWithinTheGold() {
		toEntry(10);
		l.gold = 5;
		tap(326, 91);
		tap(194, 219);
		// 5 gold is refused at entry. With 25 gold, three raises stop the stake at 25, the gold
		// held, and 324,128 takes 10 off.
		assertTrue(l.isshowtishi);
		tap(320, 180);
		l.gold = 25;
		tap(194, 219);
		assertTrue(until(14));
		waitFrames(8);
		tap(324, 41);
		tap(324, 41);
		tap(324, 41);
		assertEquals(25, l.mgstake);
		tap(324, 128);
		assertEquals(15, l.mgstake);
		tap(40, 320);
		// With gold cut to 12, a stake of 15 is refused in state 7 and the gold stays at 12.
		l.gold = 12;
		tap(165, 209);
		assertEquals(7, l.minigamestate);
		assertEquals(12, l.gold);
		tap(40, 320);
		assertTrue(until(2));
	}

	/** Through the tournament's choices to the question of round r (0..4) of difficulty 0. */
	void toRound(int r) {
		// The button for round r is at 72 + 55r. wdhstate 4 is the round list and 5 the fee
		// question.
		tap(326, 91);
		tap(318, 80);
		assertEquals(4, l.wdhstate);
		tap(145, 72 + r * 55);
		tap(145, 72 + r * 55);
		assertEquals(5, l.wdhstate);
		tap(194, 219);
	}

	@Test
	public void tournamentLastRoundWonPaysRaisesTheLevelAndReturns() {
		toEntry(19);
		int map = c.mapm.mapindex;
		l.additem(GameData.武斗牌, 1);
		int g = l.gold;
		// Round 4 takes one 武斗牌 and goes to map 90. wdhEnd(true) pays 250 and sets 武斗等级 to 1, and
		// leaving returns to the first map.
		toRound(4);
		assertTrue(until(3));
		assertEquals(90, c.mapm.mapindex);
		assertEquals(0, l.getitemnum(GameData.武斗牌));
		l.wdhEnd(true);
		waitFrames(2);
		assertEquals(6, l.wdhstate);
		assertEquals(g + 250, l.gold);
		assertEquals(1, l.tongjidata[GameData.武斗等级]);
		tap(40, 320);
		assertFalse(l.iscommand);
		assertTrue(until(2));
		assertEquals(map, c.mapm.mapindex);
	}

	@Test
	public void tournamentFeeShortThenNextRoundThenALossBringsThePlayerBack() {
		toEntry(19);
		int map = c.mapm.mapindex;
		toRound(0);
		// Without a 武斗牌, round 0 is refused. With two, round 0 and the next round (147,182) each
		// take one, and the loss pays nothing and returns to the village map.
		assertTrue(l.isshowtishi);
		assertEquals(7, c.gamestate);
		tap(320, 180);
		l.additem(GameData.武斗牌, 2);
		tap(194, 219);
		assertTrue(until(3));
		l.wdhEnd(true);
		waitFrames(2);
		int g = l.gold;
		tap(40, 320);
		assertTrue(l.iscommand);
		save("wdh");
		tap(147, 182);
		assertTrue(until(5));
		assertEquals(1, l.changciselectedindex);
		assertEquals(0, l.getitemnum(GameData.武斗牌));
		assertTrue(until(3));
		l.wdhEnd(false);
		waitFrames(2);
		assertEquals(g, l.gold);
		tap(40, 320);
		assertFalse(l.iscommand);
		assertTrue(until(2));
		assertEquals(map, c.mapm.mapindex);
	}
}
