/*
 * Drives the fight screen of a new game through the GameRunner helpers. Each test calls newGame,
 * which stores the canvas in c and its role manager in r, then taps, presses or keys the canvas
 * and steps frames before it reads game fields and screen pixels. Helpers such as calm, enemyAt
 * and clearEnemies write straight into the role manager's arrays to set up a scene, so they must
 * come after newGame. The later tests check the rules under the fight one at a time: damage,
 * drops, debuffs, the dash, weapon skills, and that every recipe and mission target has a source.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static src.GameRunner.*;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The fight, from the new game on, then the rules it rests on. */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest implements GameData {

	/**
	 * Only newGame sets c and r. stop calls c.quitGame after every test, so a test that never
	 * calls newGame ends with a null c there.
	 */
	GameCanvas c;
	RoleManager r;

	@After
	public void stop() {
		c.quitGame();
		waitFrames(2);
	}

	/** Menu, new game, the first map. */
	void newGame() {
		c = GameRunner.newGame();
		// State 3 is the fight state that the other tests start from. r is read only after this
		// check, so it is the role manager of the running canvas.
		assertEquals(3, c.gamestate);
		r = c.rolem;
		waitFrames(2);
	}

	Sprite enemy() {
		// The search starts at index 1, so slot 0 is skipped. The first slot holding a T_ENEMY
		// sprite wins, and null comes back when no enemy is left, which makes enemyAt throw.
		for (int i = 1; i < RoleManager.BOXMAX; i++) {
			if (r.spritebox[i] != null && r.spritebox[i].spriteType == RoleManager.T_ENEMY) {
				return r.spritebox[i];
			}
		}
		return null;
	}

	/** Set-up: the enemy stands dx from the player, on its line. */
	Sprite enemyAt(int dx) {
		Sprite e = enemy();
		// y is set to 0 and z to the player's own z, which puts the enemy on the player's line. dx
		// is signed: a negative dx puts the enemy on the side that faceto 1 points to, as
		// theAttackBoxHitsOnlyOnTheSideThePlayerFaces shows.
		e.setposition(r.playerbox.spritex + dx, 0, r.playerbox.spritez);
		return e;
	}

	/** Set-up: the enemies hold their attacks a while. */
	void calm() {
		for (int i = 1; i < RoleManager.BOXMAX; i++) {
			// The value 120 goes into every slot from 1 up, enemy or not. Tests call calm again
			// after waiting frames, before their next attack.
			r.boxtime[i] = 120;
		}
	}

	/** Talks and tishis that come on arrival are tapped away. */
	void settle() {
		// Taps at the centre stop after 20 at most, or as soon as the game has left state 6 and no
		// tishi shows. An arrival with nothing to dismiss therefore costs no taps.
		for (int i = 0; i < 20 && (c.gamestate == 6 || c.logic.isshowtishi); i++) {
			tap(320, 180);
		}
	}

	/** Set-up: the enemies are gone, the flush list goes on at the wave given. */
	void clearEnemies(int wave) {
		// Passing flushlist.length puts the wave one past the list's last index. The four frames
		// let the game run with the emptied boxes.
		r.flushwave = wave;
		for (int i = 1; i < RoleManager.BOXMAX; i++) {
			if (r.spritebox[i] != null && r.spritebox[i].spriteType == RoleManager.T_ENEMY) {
				r.spritebox[i] = null;
			}
		}
		waitFrames(4);
	}

	void attack(int n) {
		for (int i = 0; i < n; i++) {
			// 580,300 is the attack button. Its pixel differs from the plain screen at 300,300, as
			// the first test checks.
			tap(580, 300);
		}
	}

	@Test
	public void newGameStartsAtTheFirstDoorWithHudAndControls() {
		newGame();
		assertEquals(1, c.mapm.mapindex);
		// The player starts at x 130 (60 + 70) and z 250 on map 1 with music 0. The red and blue
		// pixels are two HUD colours, and touchScreenState 37 is the fight's control layout.
		assertEquals(60 + 70, r.playerbox.spritex);
		assertEquals(250, r.playerbox.spritez);
		assertEquals(0, c.loadmusicindex);
		waitFrames(2);
		assertEquals(0xd02020, pixel(100, 18));
		assertEquals(0x3070f0, pixel(100, 31));
		assertEquals(37, c.touchScreenState);
		assertTrue(pixel(580, 300) != pixel(300, 300));
	}

	@Test
	public void theStickMovesInEightDirectionsWithinTheBandAndTheCameraFollows() {
		newGame();
		Sprite p = r.playerbox;
		int x = p.spritex, z = p.spritez;
		// A drag of +100,+100 from 200,200 moves the player both right and deeper in z.
		press(200, 200, 300, 300);
		waitFrames(5);
		release();
		assertTrue(p.spritex > x && p.spritez > z);
		// Dragging up for 20 frames stops z exactly at bandtop, the top of the walkable band.
		press(300, 300, 300, 150);
		waitFrames(20);
		release();
		assertEquals(c.mapm.bandtop, p.spritez);
		// Walking right raises a tishi, and it is tapped away before the next drag.
		press(200, 200, 400, 200);
		waitFrames(10);
		release();
		assertTrue(c.logic.isshowtishi);
		tap(320, 180);
		press(200, 200, 400, 200);
		waitFrames(30);
		release();
		// After 30 more frames to the right, the camera has left 0 and keeps the player inside its
		// 640-wide view.
		assertTrue(c.camera.x > 0);
		assertTrue(c.camera.x <= p.spritex && p.spritex < c.camera.x + 640);
		x = p.spritex;
		// The d-pad works as well as the stick: left moves the player and turns it to faceto 1.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		waitFrames(4);
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(p.spritex < x);
		assertEquals(1, p.faceto);
	}

	@Test
	public void attacksHurtWithNumbersEffectsComboAndSkillsShake() {
		newGame();
		calm();
		// With the enemy 45 to the right, three attack taps lower its life in boxval and raise the
		// combo count batternum.
		Sprite e = enemyAt(45);
		int life = r.boxval[e.spriteboxindex];
		attack(3);
		assertTrue(r.boxval[e.spriteboxindex] < life);
		assertTrue(r.batternum >= 1);
		// A hit shows either a damage number (a pops row whose field 4 is above 0) or a T_EFF
		// sprite. Either one passes.
		boolean pop = false, eff = false;
		for (int i = 0; i < 16; i++) {
			pop |= r.pops[i][4] > 0;
		}
		for (int i = 1; i < RoleManager.BOXMAX; i++) {
			eff |= r.spritebox[i] != null && r.spritebox[i].spriteType == RoleManager.T_EFF;
		}
		assertTrue(pop || eff);
		waitFrames(20);
		// The enemy is moved back, its hurt state is cleared and it gets 500 life, so the skill
		// cannot kill it.
		e = enemyAt(45);
		e.hurtstate = 0;
		r.boxval[e.spriteboxindex] = 500;
		calm();
		waitFrames(6);
		int neili = c.logic.playerneili;
		// The skill button at 607,206 costs 50 neili, and the check allows 2 either way.
		tap(607, 206);
		waitFrames(3);
		assertEquals(neili - 50, c.logic.playerneili, 2);
		// The skill either knocks the enemy flying or down or lifts it off the ground, and it
		// either shakes the camera or marks a heavy hurt.
		assertTrue(e.hurtstate == HURTSTATE_FLY || e.spritey > 0 || e.hurtstate == HURTSTATE_DOWN);
		assertTrue(c.camera.shaketime > 0 || e.isheavyhurt);
	}

	@Test
	public void skillWithoutNeiliDoesNothingAndThePotionHealsFromTheBag() {
		newGame();
		// With only 10 neili, the skill at 535,212 starts no attack and the action stays below
		// ACTS_ATTACK.
		c.logic.playerneili = 10;
		tap(535, 212);
		assertTrue(r.playerbox.actionstate < ACTS_ATTACK);
		c.logic.playerlife = 100;
		// The potion button heals from 100 to 220, which is 120 per potion, and leaves 2 of 云南白药.
		tap(482, 333);
		assertEquals(220, c.logic.playerlife);
		assertEquals(2, c.logic.getitemnum(云南白药));
	}

	@Test
	public void enemiesComeFromTheFlushListWalkUpAndHurtThePlayer() {
		newGame();
		Sprite e = enemy();
		assertNotNull(e);
		// The first wave brings 山贼. It closes on the player within 30 frames and lands a hit
		// within 200 more.
		assertEquals(山贼, e.spritename);
		int d = Math.abs(e.spritex - r.playerbox.spritex);
		waitFrames(30);
		assertTrue(Math.abs(e.spritex - r.playerbox.spritex) < d);
		for (int i = 0; i < 200 && c.logic.playerlife == c.logic.playerlifemax; i++) {
			waitFrames(1);
		}
		assertTrue(c.logic.playerlife < c.logic.playerlifemax);
	}

	@Test
	public void aKilledEnemyDiesAndItsGoldIsPickedUp() {
		newGame();
		calm();
		Sprite e = enemyAt(45);
		// With life 1, two taps kill the enemy: it gets the die hurt state and the death action,
		// and 杀敌数 becomes 1.
		r.boxval[e.spriteboxindex] = 1;
		attack(2);
		assertEquals(HURTSTATE_DIE, e.hurtstate);
		assertEquals(ACTS_DEATH, e.actionstate);
		assertEquals(1, c.logic.tongjidata[杀敌数]);
		waitFrames(40);
		// Forty frames later the dead sprite is in no slot.
		assertNotEquals(e);
		int gold = c.logic.gold;
		for (int i = 0; i < 16; i++) {
			// A drops row is live when field 4 is above 0, and a negative field 2 is gold, as the
			// drop test shows with -1. The player is moved onto the drop's x (field 0) and z
			// (field 1) to pick it up.
			if (r.drops[i][4] > 0 && r.drops[i][2] < 0) {
				r.playerbox.setposition(r.drops[i][0], 0, r.drops[i][1]);
			}
		}
		waitFrames(3);
		assertTrue(c.logic.gold > gold);
	}

	/**
	 * Checks that e is in none of the BOXMAX slots, slot 0 included. This helper is not JUnit's
	 * assertNotEquals.
	 */
	void assertNotEquals(Sprite e) {
		for (int i = 0; i < RoleManager.BOXMAX; i++) {
			assertTrue(r.spritebox[i] != e);
		}
	}

	@Test
	public void theBeatenPlayerFallsThenRestartsTheMapWithFullLife() {
		newGame();
		// With 1 life the first enemy hit is fatal. The loop waits up to 300 frames for the tishi
		// that the death brings.
		c.logic.playerlife = 1;
		for (int i = 0; i < 300 && !c.logic.isshowtishi; i++) {
			waitFrames(1);
		}
		assertEquals(HURTSTATE_DIE, r.playerbox.hurtstate);
		assertTrue(c.logic.isshowtishi);
		// Dismissing the tishi passes through state 5 back to state 3. The player then has full
		// life, is on map 1 and has hurt state 0.
		tap(320, 180);
		assertTrue(until(5));
		assertTrue(until(3));
		assertEquals(c.logic.playerlifemax, c.logic.playerlife);
		assertEquals(1, c.mapm.mapindex);
		assertEquals(0, r.playerbox.hurtstate);
	}

	@Test
	public void clearedDoorsOpenAndTheFarOneChangesTheMapInPlaceIntoRain() {
		newGame();
		assertEquals(ACTS_CLOSED, r.doors[1].actionstate);
		// Clearing past the last wave opens door 1 within 20 frames.
		clearEnemies(r.flushlist.length);
		waitFrames(20);
		assertEquals(ACTS_OPENED, r.doors[1].actionstate);
		// From x 1480 a drag right walks into the far door. State 5 must not show in any of the 40
		// frames, so map 2 is entered in place without a load.
		r.playerbox.setposition(1480, 0, 250);
		press(200, 200, 300, 200);
		boolean loaded = false;
		for (int i = 0; i < 40 && c.mapm.mapindex == 1; i++) {
			waitFrames(1);
			loaded |= c.gamestate == 5;
		}
		release();
		assertFalse(loaded);
		assertEquals(2, c.mapm.mapindex);
		// The player lands at an x from 130 to 159. Map 2 has 40 weather rows, and field 1 of row
		// 0 changes between frames.
		assertTrue(r.playerbox.spritex >= 130 && r.playerbox.spritex < 160);
		assertEquals(40, c.mapm.weatherdata.length);
		int y = c.mapm.weatherdata[0][1];
		waitFrames(2);
		assertTrue(c.mapm.weatherdata[0][1] != y);
	}

	@Test
	public void theNearDoorLeadsToTheVillage() {
		newGame();
		clearEnemies(r.flushlist.length);
		waitFrames(20);
		// From x 140 a drag left walks into the near door. That door does load (state 5), with
		// loadindex 9 and next map 0, and ends in state 2.
		r.playerbox.setposition(140, 0, 250);
		press(300, 200, 200, 200);
		assertTrue(until(5));
		release();
		assertEquals(9, c.loadindex);
		assertEquals(0, c.mapm.nextmapindex);
		assertTrue(until(2));
	}

	@Test
	public void aChestOpensWhenHitAndGivesItsItem() {
		newGame();
		clearEnemies(r.flushlist.length);
		// At 860,300, facing 2, one tap hits the chest, shows a tishi and adds one 华佗仙丹. Two more
		// taps add none, so the chest gives its item once.
		r.playerbox.setposition(860, 0, 300);
		r.playerbox.setFaceto((byte) 2);
		attack(1);
		waitFrames(3);
		assertTrue(c.logic.isshowtishi);
		assertEquals(1, c.logic.getitemnum(华佗仙丹));
		tap(320, 180);
		attack(2);
		assertEquals(1, c.logic.getitemnum(华佗仙丹));
	}

	@Test
	public void hurtsPotionsChestsCombosAndBossesAreCountedAndTheLastMainMissionEndsTheGame() {
		newGame();
		int[] t = c.logic.tongjidata;
		// The potion tap counts 使用药品. The loop then waits for an enemy hit to count 受伤次数.
		tap(482, 333);
		assertEquals(1, t[使用药品]);
		for (int i = 0; i < 200 && t[受伤次数] == 0; i++) {
			waitFrames(1);
		}
		assertTrue(t[受伤次数] > 0);
		clearEnemies(r.flushlist.length);
		waitFrames(10);
		r.playerbox.setposition(860, 0, 300);
		r.playerbox.setFaceto((byte) 2);
		attack(1);
		waitFrames(3);
		tap(320, 180);
		assertEquals(1, t[开启宝箱]);
		// A 鲁智深 enemy is added beside the player, and playerbaoji is set to 0 before three taps.
		// The taps leave a top combo of 2 and count one boss and one 胜鲁智深.
		r.addBox(r.newRole(RoleManager.T_ENEMY, 鲁智深, 905, 300), 20);
		calm();
		c.logic.playerbaoji = 0;
		attack(3);
		assertEquals(2, t[最高连击]);
		assertEquals(1, t[击败头目]);
		assertEquals(1, t[胜鲁智深]);
		// With every mission state set to 2, nextmainmission sets istongguan and switches to music
		// 5.
		java.util.Arrays.fill(c.logic.missionstate, (byte) 2);
		c.logic.nextmainmission();
		assertTrue(c.istongguan);
		assertEquals(5, c.musicIndex);
	}

	@Test
	public void theBossMapPlaysBossMusicAndBeatingTheBossFlashesAndScores() {
		newGame();
		c.mapm.nextmapindex = 3;
		c.mapm.nextdoorindex = 0;
		// Switching to map 3, door 0, passes through states 5 and 6 (taps dismiss the talks) into
		// the fight with music 2.
		c.startSwitchScrren(0, (byte) 3, 0);
		assertTrue(until(5));
		assertTrue(until(6));
		for (int i = 0; i < 4 && c.gamestate == 6; i++) {
			tap(320, 180);
		}
		assertTrue(until(3));
		assertEquals(2, c.loadmusicindex);
		clearEnemies(r.flushlist.length);
		// After the clearing, wave 1 and flushover false make the list bring the boss within 40
		// frames.
		r.flushwave = 1;
		r.flushover = false;
		for (int i = 0; i < 40 && r.boss == null; i++) {
			waitFrames(1);
		}
		assertEquals(鲁智深, r.boss.spritename);
		Sprite b = r.boss;
		b.setposition(r.playerbox.spritex + 50, 0, r.playerbox.spritez);
		r.boxval[b.spriteboxindex] = 1;
		calm();
		int jifen = c.jifen;
		// Killing the boss passes through state 16 back to 3 and adds at least 10 to jifen. It
		// clears r.boss within 100 frames and leaves a live 玄武护符 drop.
		attack(3);
		assertTrue(until(16));
		assertTrue(until(3));
		assertTrue(c.jifen >= jifen + 10);
		for (int i = 0; i < 100 && r.boss != null; i++) {
			waitFrames(1);
		}
		assertNull(r.boss);
		boolean item = false;
		for (int i = 0; i < 16; i++) {
			item |= r.drops[i][4] > 0 && r.drops[i][2] == 玄武护符;
		}
		assertTrue(item);
	}

	@Test
	public void eventsShowTheirTishiAndTheNpcInReachTalks() {
		newGame();
		// No NPC is in reach at the start (-1). At 290,240 NPC 100 is, and an attack tap then
		// starts no attack.
		assertEquals(-1, r.getFightTalkNpc());
		r.playerbox.setposition(290, 0, 240);
		waitFrames(1);
		assertEquals(100, r.getFightTalkNpc());
		attack(1);
		assertTrue(r.playerbox.actionstate < ACTS_ATTACK);
		settle();
		clearEnemies(r.flushlist.length);
		// At 690,260 a drag right starts an event with a tishi, and one tap ends it.
		r.playerbox.setposition(690, 0, 260);
		press(200, 200, 300, 200);
		waitFrames(4);
		release();
		assertTrue(c.logic.isshowtishi);
		assertTrue(c.mapm.isEventPlaying);
		tap(320, 180);
		waitFrames(2);
		assertFalse(c.mapm.isEventPlaying);
	}

	@Test
	public void theMapIconOpensTheMinimapAndATapCloses() {
		newGame();
		// 611,51 sets ischumo, 551,51 then opens state 8, and any tap returns to state 3.
		tap(611, 51);
		assertTrue(c.ischumo);
		tap(551, 51);
		assertEquals(8, c.gamestate);
		tap(320, 180);
		assertEquals(3, c.gamestate);
	}

	@Test
	public void theWeaponInHandGivesThePlayerItsArt() {
		newGame();
		// The red channel at 146,210 is below 0xa0 at first. After changeweaponname 5 and
		// loadGameState(3, 14) it is above 0xe0.
		assertTrue((pixel(146, 210) >> 16) < 0xa0);
		c.mapm.changeweaponname = 5;
		c.loadGameState(3, 14);
		assertTrue(until(3));
		waitFrames(10);
		assertTrue((pixel(146, 210) >> 16) > 0xe0);
	}

	@Test
	public void damageTakesDefenceOffIsAtLeastOneAndCriticalDoubles() {
		newGame();
		for (int i = 0; i < 20; i++) {
			// Attack 100 against defence 10 gives 80 to 100 plain and 160 to 200 critical, always
			// even, so a critical is a plain roll doubled. Attack 10 against defence 50 is floored
			// at 1. Twenty rounds sample the random range.
			int d = r.damage(100, 10, 100, false);
			assertTrue(d >= 80 && d <= 100);
			int k = r.damage(100, 10, 100, true);
			assertTrue(k >= 160 && k <= 200 && k % 2 == 0);
			assertEquals(1, r.damage(10, 50, 100, false));
		}
	}

	@Test
	public void theAttackBoxHitsOnlyOnTheSideThePlayerFaces() {
		newGame();
		calm();
		Sprite e = enemyAt(-45);
		// The enemy stands 45 behind with 500 life. Facing 2, the tap misses; after it is put back
		// at -45 and the player faces 1, the tap hits.
		int life = r.boxval[e.spriteboxindex] = 500;
		r.playerbox.setFaceto((byte) 2);
		attack(1);
		assertEquals(life, r.boxval[e.spriteboxindex]);
		e.setposition(r.playerbox.spritex - 45, 0, r.playerbox.spritez);
		r.playerbox.setFaceto((byte) 1);
		attack(1);
		assertTrue(r.boxval[e.spriteboxindex] < life);
	}

	@Test
	public void dropsFollowTheDropList() {
		newGame();
		// For 鲁智深, each of the three tries on cleared rows gives gold 100 to 300 in row 0 and 玄武护符
		// in row 1.
		Sprite s = r.newRole(RoleManager.T_ENEMY, 鲁智深, 300, 300);
		for (int n = 0; n < 3; n++) {
			for (int i = 0; i < 16; i++) {
				r.drops[i][4] = 0;
			}
			r.drop(s);
			assertTrue(r.drops[0][2] == -1 && r.drops[0][3] >= 100 && r.drops[0][3] <= 300);
			assertEquals(玄武护符, r.drops[1][2]);
		}
		s = r.newRole(RoleManager.T_ENEMY, 山贼, 300, 300);
		for (int n = 0; n < 30; n++) {
			r.drop(s);
		}
		// 玄武护符 is allowed here because the rows left by the 鲁智深 drops are not cleared before the
		// 30 山贼 drops.
		for (int i = 0; i < 16; i++) {
			assertTrue(r.drops[i][2] == -1 || r.drops[i][2] == 铜 || r.drops[i][2] == 玄武护符);
		}
	}

	/** A weapon's attributes, debuffs, the dash, skills by weapon and their follow-up. */
	@Test
	public void theDefenceOfTheWeaponEquippedCountsOnTheTabAndInTheFight() {
		newGame();
		// Weapon 19 in bag slot 1 is equipped through the role menu keys and gives defence 45.
		// Back in the fight, enemy hits take less than 4 life.
		c.logic.weaponboxdata[1][0] = 19;
		tap(611, 51);
		tap(371, 51);
		key("down");
		key("ok");
		key("ok");
		assertEquals(45, c.logic.playerdefence);
		key("back");
		key("back");
		assertEquals(3, c.gamestate);
		for (int i = 0; i < 200 && c.logic.playerlife == c.logic.playerlifemax; i++) {
			waitFrames(1);
		}
		assertTrue(c.logic.playerlifemax - c.logic.playerlife < 4);
	}

	@Test
	public void aPoisonHitShowsItsSignAndTakesLifeAWhile() {
		newGame();
		c.logic.weaponboxdata[0][0] = 12;
		Sprite e = enemy();
		int i = e.spriteboxindex;
		// Weapon 12 in slot 0 is used. Life 30000 keeps the enemy alive while up to 40 attacks try
		// for a debuff, and after 25 frames its life has dropped.
		r.boxval[i] = 30000;
		for (int n = 0; n < 40 && r.debufftime[i] == 0; n++) {
			calm();
			enemyAt(45);
			attack(1);
		}
		assertEquals(中毒, e.debuff);
		int life = r.boxval[i];
		waitFrames(25);
		save("poison");
		assertTrue(r.boxval[i] < life);
	}

	@Test
	public void aSlowedEnemyWalksAtHalfSpeedAndAStunnedOneStandsStill() {
		newGame();
		Sprite e = enemyAt(300);
		int i = e.spriteboxindex;
		// Under 减速 with 80 frames left, the enemy moves at most 2 px per publiccounter tick. Under
		// 眩晕 it stands still, and once debufftime is 0 it walks toward the player again.
		e.debuff = 减速;
		r.debufftime[i] = 80;
		for (int n = 0; n < 5; n++) {
			int x = e.spritex, f = c.publiccounter;
			waitFrames(1);
			assertTrue(x - e.spritex <= 2 * (c.publiccounter - f));
		}
		e.debuff = 眩晕;
		int x = e.spritex;
		waitFrames(5);
		assertEquals(x, e.spritex);
		r.debufftime[i] = 0;
		waitFrames(3);
		assertTrue(e.spritex < x);
	}

	@Test
	public void twoQuickSwipesDashAndHurtWhoTheyRunThrough() {
		newGame();
		calm();
		// Two quick 100 px swipes left dash the player more than 60 px left, through the enemy at
		// -60, which loses life.
		Sprite e = enemyAt(-60);
		int life = r.boxval[e.spriteboxindex], x = r.playerbox.spritex;
		press(300, 200, 200, 200);
		release();
		press(300, 200, 200, 200);
		release();
		waitFrames(10);
		assertTrue(r.playerbox.spritex < x - 60);
		assertTrue(r.boxval[e.spriteboxindex] < life);
	}

	@Test
	public void theWeaponChoosesTheSkillAndATouchDuringItFollowsUp() {
		newGame();
		// Weapon 5's skill sets action 10. The loop waits up to 10 frames for the first hit, and a
		// second tap then hits again and leaves appendhurt at -1.
		c.logic.weaponboxdata[0][0] = 5;
		calm();
		Sprite e = enemyAt(45);
		int i = e.spriteboxindex;
		r.boxval[i] = 3000;
		tap(535, 212);
		assertEquals(10, r.playerbox.actionstate);
		for (int n = 0; n < 10 && r.boxval[i] == 3000; n++) {
			waitFrames(1);
		}
		int life = r.boxval[i];
		tap(535, 212);
		assertTrue(r.boxval[i] < life);
		assertEquals(-1, r.playerbox.appendhurt);
	}

	/** Every forge recipe's items and manual and every mission's target have a source: an enemy
	 * (its drop) or a chest of the fight maps that the world map's places and their doors reach,
	 * a shop's stock or a mission's reward; and a village NPC's talk opens each shop. */
	@Test
	public void everyRecipeAndMissionTargetHasASource() {
		newGame();
		pause();
		GameLogic l = c.logic;
		MapManager m = c.mapm;
		boolean[] item = new boolean[64], kind = new boolean[64];
		java.util.Vector<Integer> maps = new java.util.Vector<Integer>();
		m.loadWholeMapRes();
		// The placedata rows of kind 0 give the fight maps in column 1. Each map that is read adds
		// the targets (column 4) of its kind-3 doors, so the list grows while it is walked.
		for (int i = 0; i < m.placedata.length; i++) {
			if (m.placedata[i][0] == 0) {
				maps.add((int) m.placedata[i][1]);
			}
		}
		for (int i = 0; i < maps.size(); i++) {
			m.readMapdata(maps.get(i));
			assertEquals((int) maps.get(i), m.mapindex);
			for (int[] d : m.doordata) {
				if (d[2] == 3 && !maps.contains(d[4])) {
					maps.add(d[4]);
				}
			}
			// Column 2 of chestdata is the item. Each flush wave holds pairs with the enemy kind
			// at the even index, and that kind's DROP column in rstat is marked as an item.
			for (int[] d : m.chestdata) {
				item[d[2]] = true;
			}
			for (byte[] w : r.flushlists[m.mapindex]) {
				for (int j = 0; j < w.length; j += 2) {
					kind[w[j]] = true;
					item[r.rstat[w[j]][RoleManager.DROP]] = true;
				}
			}
		}
		boolean[] opened = new boolean[25];
		// For v 0 and 1, each 'N' line's talk fills head, whose third field is the shop it opens.
		// The +1 offset sends -1 to slot 0.
		for (int v = 0; v < 2; v++) {
			for (Object o : m.readRPGLines(v, 'N')) {
				String[] head = new String[3];
				l.readTalk("T", ((short[]) o)[4], head);
				opened[Integer.parseInt(head[2]) + 1] = true;
			}
		}
		// Every shop with stock must be opened by some talk. Stock ids of 0 or more count as
		// sources, except in shop 14.
		for (int u = 0; u < l.shopdata.length; u++) {
			assertTrue("shop " + u, l.shopdata[u] == null || opened[u + 1]);
			for (int j = 0; u != 14 && l.shopdata[u] != null && j < l.shopdata[u].length; j++) {
				item[Math.max(0, l.shopdata[u][j][0])] |= l.shopdata[u][j][0] >= 0;
			}
		}
		// A mission with a reward count s[7] above 0 makes item s[6] a source.
		for (short[] s : l.missiondata) {
			item[s[6]] |= s[7] > 0;
		}
		for (int i = 0; i < l.missiondata.length; i++) {
			short[] s = l.missiondata[i];
			// A type 1 mission needs its target s[2] among the enemy kinds, and a type 2 mission
			// needs it among the items. Other types pass.
			assertTrue(l.missionname[i], s[1] == 1 ? kind[s[2]] : s[1] != 2 || item[s[2]]);
		}
		for (int w = 0; w < l.weaponrecipe.length; w++) {
			// A weapon's manual (weapondata column 3, negative for none) and each recipe item at
			// an even index must have a source.
			assertTrue(l.weaponname[w], l.weapondata[w][3] < 0 || item[l.weapondata[w][3]]);
			for (int j = 0; j < l.weaponrecipe[w].length; j += 2) {
				assertTrue(l.weaponname[w] + " " + l.itemname[l.weaponrecipe[w][j]], item[l.weaponrecipe[w][j]]);
			}
		}
	}
}
