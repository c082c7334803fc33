/*
 * Runs every actor in the two play modes: fight maps, where roles strike each other, and the
 * village, where the player walks, talks and opens chests. initdata parses fightrole.data into
 * per-kind stat, attack and potion tables and fightflush.data into enemy waves; art is loaded per
 * kind on first use. In a fight, spritebox holds the player in slot 0 and enemies, NPCs, chests
 * and effects after it. Each frame, update moves and thinks, hitProcess resolves blows through
 * strike, deathProcess removes the dead, paixuProcess sorts by depth and drawSpritebox draws.
 * initplayer must run before initBox, and setflushlist before createcurrentroleres and
 * flushAllEnemy.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The actors, all Sprites: in a fight the player, enemies, NPCs, doors, chests and effects; in
 * the village the walking player, NPCs, chests and doors.
 */
public class RoleManager implements GameData {

	/**
	 * Shared source of the map manager, game logic, camera and the common art tables used
	 * throughout.
	 */
	GameCanvas canvas;

	/**
	 * Fight player; kept across fights and put in spritebox slot 0 by initBox.
	 */
	Sprite playerbox;
	/**
	 * Village player, built by initRPGPlayer and dropped by clearRPGplayer.
	 */
	Sprite RPGplayerbox;

	public RoleManager(GameCanvas canvas) {
		this.canvas = canvas;
	}

	// ==================== fight ====================

	static final byte T_PLAYER = 0, T_ENEMY = 1, T_NPC = 2, T_CHEST = 3, T_DOOR = 4, T_EFF = 5;
	/**
	 * Size of spritebox and of each per-box array; slot 0 is the player, so up to 39 other sprites
	 * fit.
	 */
	static final int BOXMAX = 40;
	/** Role art slots: 0 the player, enemies by GameData kind, 62 the fight NPC, 63 the chest. */
	static final int NPCART = 62, CHESTART = 63;
	/** rstat columns, from data/fightrole.data. */
	static final int LIFE = 0, ATT = 1, DEF = 2, VX = 3, VZ = 4, REACH = 5, COOL = 6, GOLD = 7,
			DROP = 8, RATE = 9, BOSS = 10;
	/** Knock-back {x speed, y speed} by ATTACKTYPE_*. */
	static final byte[][] KNOCK = { { 5, 0 }, { 4, 10 }, { 10, 9 }, { 2, 8 }, { 3, 16 }, { 8, 6 },
			{ 0, 0 }, { 0, 14 }, { 2, 18 }, { 12, 8 }, { 12, 0 }, { 14, 13 } };

	/**
	 * Per-kind art tables filled by loadRole; a null rmod entry means the kind's art is not
	 * loaded, which newRole and createcurrentroleres test.
	 */
	Image[][] rimg = new Image[64][];
	short[][] rmod = new short[64][], rhit = new short[64][], ratt = new short[64][];
	short[][][] rfr = new short[64][][];
	byte[][][] ract = new byte[64][][];
	short[][] rstat = new short[64][];
	/**
	 * Each kind's name and the name of its drop, shown in the pick-up pop.
	 */
	String[] rname = new String[64], rdropname = new String[64];
	/** The enemyN art each kind uses (its own unless fightrole.data names one). */
	byte[] rart = new byte[64];
	/** By kind and action row: hurt percent, ATTACKTYPE_*, eff row, 内力 cost. */
	short[][][] rattack = new short[64][11][];
	/** Potions for key GAME_KEY_SHARP in the order tried: {item, life}. */
	short[][] potions;
	/** Flush lists by id: waves of {kind, count, kind, count ...}. */
	byte[][][] flushlists = new byte[128][][];

	/**
	 * Null entries are free slots that addBox can reuse.
	 */
	Sprite[] spritebox;
	/** Life of a role, talk id of an NPC, slot of a chest; by box index. */
	short[] boxval = new short[BOXMAX];
	/**
	 * Per-box counter with several uses: spawn delay and attack cooldown in enemyThink, hurt
	 * timers, and frames since landing dead in hurtProcess.
	 */
	byte[] boxtime = new byte[BOXMAX];
	/**
	 * Box indices in drawing order, rebuilt by paixuProcess; drawcount is how many entries are in
	 * use.
	 */
	byte[] drawlist = new byte[BOXMAX];
	int drawcount;
	/**
	 * Fight doors sit outside spritebox, so they are never struck, sorted or thought for.
	 */
	Sprite[] doors;
	/**
	 * Last boss spawned by spawnWave; cleared when it is removed or the boxes are cleared.
	 */
	Sprite boss;
	/**
	 * Last weapon picture loaded; setWeaponImages puts it in image slot 1 of the player.
	 */
	Image weaponimage;

	/**
	 * Waves of the current map; loadkinds lists its distinct enemy kinds and loadkindindex the
	 * next one to load.
	 */
	byte[][] flushlist;
	byte[] loadkinds;
	/**
	 * flushwave is the index of the next wave to spawn; flushdelay counts the frames waited before
	 * it appears.
	 */
	int flushwave, flushdelay, loadkindindex;
	/**
	 * True when the map has no flush list or all its waves have been spawned and cleared.
	 */
	boolean flushover;
	/** Opened chests by map index, a bit per chest. */
	int[] fightchestopened = new int[128];
	/**
	 * Combo count of player hits and the frames left before it resets to 0.
	 */
	int batternum, battertime;
	/** Frames left of each box's Sprite.debuff (GameData 中毒 减速 眩晕); 0 none. */
	byte[] debufftime = new byte[BOXMAX];
	/** The last left (-1) or right (1) press and its frame, for the dash; dashtime frames left. */
	int dashkey, dashkeytime, dashtime;
	/** 0 alive, 1 the defeat message shows, 2 the way on has started. */
	byte playerdead;
	/** Dropped things {x, z, item (-1 gold), count, frames left, kind that dropped it}. */
	int[][] drops = new int[16][6];
	/** Popping numbers {x, z, value, kind (0 dealt 1 taken 2 healed 3 text 4 critical), frames left}. */
	int[][] pops = new int[16][5];
	String[] poptext = new String[16];

	public void initdata() {
		// Each R line gives kind s[1], eleven stats in s[2..12] by the column constants, name
		// s[13], drop name s[14], and an optional art kind s[15].
		Vector v = MapManager.readFightLines("/data/fightrole.data");
		Vector pl = new Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] s = (String[]) v.elementAt(i);
			int k = Integer.parseInt(s[1]);
			if (s[0].equals("R")) {
				rstat[k] = new short[11];
				for (int j = 0; j < 11; j++) {
					rstat[k][j] = Short.parseShort(s[j + 2]);
				}
				rname[k] = s[13];
				rdropname[k] = s[14];
				rart[k] = (byte) (s.length > 15 ? Integer.parseInt(s[15]) : k);
			} else if (s[0].equals("K")) {
				// K line: kind, action row, then hurt percent, ATTACKTYPE_*, effect row and 内力
				// cost.
				rattack[k][Integer.parseInt(s[2])] = new short[] { Short.parseShort(s[3]),
						Short.parseShort(s[4]), Short.parseShort(s[5]), Short.parseShort(s[6]) };
			} else if (s[0].equals("H")) {
				// H lines build the potion list in file order, which is the order the potion key
				// tries them.
				pl.addElement(new short[] { (short) k, Short.parseShort(s[2]) });
			}
		}
		potions = new short[pl.size()][];
		pl.copyInto(potions);
		// Fight flush data: an "L id" line opens a list and each other line is one wave whose tag
		// field is skipped; e.g. "L 3" then a wave "W 1 2 5 1" gives flushlists[3] = {{1,2,5,1}}.
		v = MapManager.readFightLines("/data/fightflush.data");
		Vector waves = new Vector();
		int id = -1;
		// The loop runs one step past the end with a made-up L line so the last open list is
		// stored by the same code.
		for (int i = 0; i <= v.size(); i++) {
			String[] s = i < v.size() ? (String[]) v.elementAt(i) : new String[] { "L", "0" };
			if (s[0].equals("L")) {
				if (id >= 0) {
					flushlists[id] = new byte[waves.size()][];
					waves.copyInto(flushlists[id]);
				}
				id = Integer.parseInt(s[1]);
				waves.removeAllElements();
			} else {
				byte[] w = new byte[s.length - 1];
				for (int j = 0; j < w.length; j++) {
					w[j] = Byte.parseByte(s[j + 1]);
				}
				waves.addElement(w);
			}
		}
		// NPC and chest art load once here and survive clearcurrentroleres, which frees only slots
		// 1 to 61.
		loadRole(NPCART, "/data/rolenpc.data", new Image[] { Util.createImage("/role/rolenpc.png") });
		loadRole(CHESTART, "/data/rolechest.data", new Image[] { Util.createImage("/role/rolechest.png") });
	}

	/** Reads act data into a role slot; B lines past the frames are the attack boxes. */
	void loadRole(int kind, String path, Image[] img) {
		// readActData fills static Util fields; they are copied into this slot and cleared before
		// any other read.
		Util.readActData(path);
		// Four shorts per frame, one box {x, y, w, h} per frame; bea must hold at least this many
		// values for the hit boxes.
		int n = Util.frames.length * 4;
		rmod[kind] = Util.modules;
		rfr[kind] = Util.frames;
		ract[kind] = Util.actions;
		rhit[kind] = new short[n];
		ratt[kind] = new short[n];
		System.arraycopy(Util.bea, 0, rhit[kind], 0, n);
		// Attack boxes exist only when bea holds a second block of n values; otherwise the ratt
		// slot stays all zero.
		if (Util.bea.length >= n * 2) {
			System.arraycopy(Util.bea, n, ratt[kind], 0, n);
		}
		Util.clearActdata();
		rimg[kind] = img;
	}

	/** A kind that borrows art borrows its attacks too; a boss keeps its own picture. */
	void loadEnemy(int kind) {
		// The attack rows are shared by reference with the art kind, so they match that art's
		// action rows.
		rattack[kind] = rattack[rart[kind]];
		// Act data always comes from the art kind; only a boss (BOSS 1) uses a picture named by
		// its own kind.
		loadRole(kind, "/data/enemy" + rart[kind] + ".data", new Image[] {
				Util.createImage("/role/enemy" + (rstat[kind][BOSS] == 1 ? kind : rart[kind]) + ".png") });
	}

	public void initplayer() {
		// Two image slots: 0 the body, 1 the weapon picture set by setWeaponImages.
		loadRole(0, "/data/roleplayer.data", new Image[2]);
		rimg[0][0] = Util.createImage("/role/roleplayer.png");
		createWeaponImages((byte) 0);
		// setWeaponImages reads playerbox, so it must follow its creation, and weaponimage must
		// already be set.
		playerbox = newRole(T_PLAYER, 0, 100, 300);
		setWeaponImages();
	}

	/** ACTS_* and attack rows 0..10 onto the rows a role has: missing attacks fall to row 5. */
	byte[] roleseq(int rows) {
		// Rows the art has map to themselves; missing rows past ACTS_ATTACK fall to ACTS_ATTACK
		// and the rest to 0, e.g. 6 rows give 0..5 then ACTS_ATTACK for 6..10.
		byte[] seq = new byte[11];
		for (int i = 0; i < 11; i++) {
			seq[i] = (byte) (i < rows ? i : i > ACTS_ATTACK ? ACTS_ATTACK : 0);
		}
		return seq;
	}

	Sprite newSprite(int type, int kind, int x, int z, Image[] img, short[] mod, short[] hit,
			short[] att, short[][] fr, byte[][] ac, byte[] seq) {
		Sprite s = new Sprite(canvas);
		// setSprite takes the attack boxes before the hit boxes, the reverse of this method's
		// parameter order.
		s.setSprite((byte) type, (byte) kind, 0, img, mod, att, hit, fr, ac, null, null);
		s.setactionsequnce(seq);
		s.setposition(x, 0, z);
		s.setalivestate(ALIVESTATE_LIVE);
		s.setFaceto((byte) 2);
		return s;
	}

	Sprite newRole(int type, int kind, int x, int z) {
		// Loads enemy art on first use; rstat[kind] must already exist, since loadEnemy reads its
		// BOSS column.
		if (rmod[kind] == null) {
			loadEnemy(kind);
		}
		return newSprite(type, kind, x, z, rimg[kind], rmod[kind], rhit[kind], ratt[kind],
				rfr[kind], ract[kind], roleseq(ract[kind].length));
	}

	int addBox(Sprite s, int val) {
		// Starts at 1 because slot 0 is the player's; returns -1 when all slots are taken, and the
		// sprite is then left out.
		for (int i = 1; i < BOXMAX; i++) {
			if (spritebox[i] == null) {
				spritebox[i] = s;
				s.spriteboxindex = (byte) i;
				boxval[i] = (short) val;
				boxtime[i] = 0;
				debufftime[i] = 0;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Always restarts from frame 0, so callers compare actionstate first wherever a running walk
	 * or stand must not restart each frame.
	 */
	void act(Sprite s, int a) {
		s.actionIndex = (byte) a;
		s.actionstate = (byte) a;
		s.actionFrameindex = 0;
		s.frameDelay = 0;
		s.isactionover = false;
	}

	public void initBox() {
		spritebox = new Sprite[BOXMAX];
		// Needs initplayer to have run already, or slot 0 is null.
		spritebox[0] = playerbox;
		clearBox();
	}

	public void clearBox() {
		for (int i = 1; i < BOXMAX; i++) {
			spritebox[i] = null;
		}
		drawcount = 0;
		boss = null;
		doors = null;
		// Expires every drop and pop by zeroing its frames-left field.
		for (int i = 0; i < 16; i++) {
			drops[i][4] = 0;
			pops[i][4] = 0;
		}
	}

	public void initNPC() {
		int[][] d = canvas.mapm.npcdata;
		for (int i = 0; i < d.length; i++) {
			// Sequence {0} plays row 0 for every action; boxval holds the NPC's talk id from
			// column 2.
			addBox(newSprite(T_NPC, NPCART, d[i][0], d[i][1], rimg[NPCART], rmod[NPCART], rhit[NPCART],
					ratt[NPCART], rfr[NPCART], ract[NPCART], new byte[] { 0 }), d[i][2]);
		}
	}

	public void initChest() {
		int[][] d = canvas.mapm.chestdata;
		for (int i = 0; i < d.length; i++) {
			Sprite s = newSprite(T_CHEST, CHESTART, d[i][0], d[i][1], rimg[CHESTART], rmod[CHESTART],
					rhit[CHESTART], ratt[CHESTART], rfr[CHESTART], ract[CHESTART],
					new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 });
			// Bit i of the map's word says chest i is already opened; boxval keeps i so openChest
			// can find its row.
			act(s, (fightchestopened[canvas.mapm.mapindex] >> i & 1) == 1 ? ACTS_OPENED : ACTS_CLOSED);
			addBox(s, i);
		}
	}

	public void initDoor() {
		int[][] d = canvas.mapm.doordata;
		doors = new Sprite[d.length];
		for (int i = 0; i < d.length; i++) {
			// Doors use the shared door art, with no hit or attack boxes and an identity action
			// sequence.
			doors[i] = newSprite(T_DOOR, 0, d[i][0], d[i][1], canvas.doorimages, canvas.doormodules,
					null, null, canvas.doorframes, canvas.dooractions,
					new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
			act(doors[i], ACTS_CLOSED);
		}
	}

	public void setflushlist(int index) {
		flushlist = flushlists[index];
		flushover = flushlist == null;
		loadkinds = new byte[64];
		int n = 0;
		// Collects the distinct kinds at the even positions of every wave; e.g. waves {3,2,5,1}
		// and {3,4} give loadkinds {3,5}. No list leaves it empty.
		for (int i = 0; !flushover && i < flushlist.length; i++) {
			for (int j = 0; j < flushlist[i].length; j += 2) {
				int k = 0;
				while (k < n && loadkinds[k] != flushlist[i][j]) {
					k++;
				}
				if (k == n) {
					loadkinds[n++] = flushlist[i][j];
				}
			}
		}
		byte[] t = new byte[n];
		System.arraycopy(loadkinds, 0, t, 0, n);
		loadkinds = t;
		loadkindindex = 0;
	}

	/** Loads the art of the next enemy kind the flush list needs (one a loading step). */
	public void createcurrentroleres() {
		// Skips kinds already loaded and loads at most one per call, so a loading screen can
		// advance step by step.
		while (loadkindindex < loadkinds.length && rmod[loadkinds[loadkindindex]] != null) {
			loadkindindex++;
		}
		if (loadkindindex < loadkinds.length) {
			loadEnemy(loadkinds[loadkindindex++]);
		}
	}

	public void clearcurrentroleres() {
		// Frees enemy slots only; clearing rmod makes newRole reload the art next time.
		for (int k = 1; k < NPCART; k++) {
			rimg[k] = null;
			rmod[k] = null;
		}
	}

	public void createWeaponImages(byte weapon) {
		// A negative weapon number falls back to picture 0; when creation returns null the
		// previous picture is kept.
		Image img = Util.createImage("/role/roleweapon" + (weapon < 0 ? 0 : weapon) + ".png");
		if (img != null) {
			weaponimage = img;
		}
	}

	public void setWeaponImages() {
		playerbox.images[1] = weaponimage;
	}

	public void setPlayerPosBydoor() {
		MapManager m = canvas.mapm;
		Sprite p = playerbox;
		// With no doors the player starts at x 100 mid-band; otherwise 70 px inward from door
		// nextdoorindex (door 0 when out of range), e.g. mapw 1200 with the door at x 40 gives x
		// 110 facing 2.
		int x = 100, z = (m.bandtop + m.bandbottom) / 2;
		if (m.doordata.length > 0) {
			int[] d = m.doordata[m.nextdoorindex < m.doordata.length ? m.nextdoorindex : 0];
			x = d[0] + (d[0] < m.mapw / 2 ? 70 : -70);
			z = d[1];
		}
		p.setposition(x, 0, z);
		p.setFaceto((byte) (x < m.mapw / 2 ? 2 : 1));
		// Clears knockback, hurt state and defeat so a restarted fight begins standing.
		p.setMoveSpeed(0, 0, 0, 0, 0, 0);
		p.hurtstate = 0;
		p.setalivestate(ALIVESTATE_LIVE);
		act(p, ACTS_STAND);
		playerdead = 0;
	}

	public void flushAllEnemy() {
		// Removes only enemies; NPCs, chests and effects stay.
		for (int i = 1; i < BOXMAX; i++) {
			if (spritebox[i] != null && spritebox[i].spriteType == T_ENEMY) {
				spritebox[i] = null;
			}
		}
		boss = null;
		flushwave = 0;
		flushdelay = 0;
		if (!flushover) {
			spawnWave();
		} else {
			openDoors();
		}
	}

	void spawnWave() {
		Camera c = canvas.camera;
		MapManager m = canvas.mapm;
		// w holds pairs {kind, count}; n counts every enemy spawned in this wave.
		byte[] w = flushlist[flushwave++];
		int n = 0;
		for (int j = 0; j < w.length; j += 2) {
			for (int k = 0; k < w[j + 1]; k++, n++) {
				// Even n spawn right of the view at c.x+680+n*20, odd n left at c.x-40-n*20; e.g.
				// c.x 0 and mapw 1000 put n 1 at -60, which the retry below moves to 700.
				int x = (n & 1) == 0 ? c.x + 680 + n * 20 : c.x - 40 - n * 20;
				if (x > m.mapw - 20 || x < 20) {
					x = c.x + 680 <= m.mapw - 20 ? c.x + 680 + n * 20 : c.x - 40 - n * 20;
				}
				if (x > m.mapw - 20 || x < 20) {
					// If both sides are off the map, a random x from 100 onward is used.
					x = 100 + Util.getARandomInt(m.mapw - 200);
				}
				Sprite e = newRole(T_ENEMY, w[j], x, m.bandtop + Util.getARandomInt(m.bandbottom - m.bandtop));
				int i = addBox(e, rstat[w[j]][LIFE]);
				if (i > 0) {
					// Staggers the first attacks: enemy n waits 10+6n frames.
					boxtime[i] = (byte) (10 + n * 6);
				}
				// Only the last boss spawned in the wave is tracked.
				if (rstat[w[j]][BOSS] == 1) {
					boss = e;
				}
			}
		}
	}

	public void flushEnemyProcess() {
		if (flushover) {
			return;
		}
		// Any enemy box, a dying one included, holds back the next wave until deathProcess removes
		// it.
		for (int i = 1; i < BOXMAX; i++) {
			if (spritebox[i] != null && spritebox[i].spriteType == T_ENEMY) {
				return;
			}
		}
		// After the last wave map 90 ends through wdhEnd; other maps open their doors.
		if (flushwave >= flushlist.length) {
			flushover = true;
			if (canvas.mapm.mapindex == 90) {
				canvas.logic.wdhEnd(true);
			} else {
				openDoors();
			}
		} else if (++flushdelay > 15) {
			flushdelay = 0;
			spawnWave();
		}
	}

	void openDoors() {
		// ACTS_IN plays the opening; update switches a door to ACTS_OPENED when it ends, and only
		// then can doorProcess use it.
		for (int i = 0; doors != null && i < doors.length; i++) {
			act(doors[i], ACTS_IN);
		}
	}

	public void initBatterNum() {
		batternum = 0;
		battertime = 0;
	}

	/** The talk id of the fight NPC within the player's reach, -1 when none is. */
	int getFightTalkNpc() {
		// Reach is under 70 px in x and 30 in z; the first NPC in box order wins, not the nearest.
		for (int i = 1; spritebox != null && i < BOXMAX; i++) {
			Sprite s = spritebox[i];
			if (s != null && s.spriteType == T_NPC && Math.abs(s.spritex - playerbox.spritex) < 70
					&& Math.abs(s.spritez - playerbox.spritez) < 30) {
				return boxval[i];
			}
		}
		return -1;
	}

	public boolean isbossarea(int index) {
		// True when any wave of the list holds a kind whose BOSS column is 1.
		byte[][] l = flushlists[index];
		for (int i = 0; l != null && i < l.length; i++) {
			for (int j = 0; j < l[i].length; j += 2) {
				if (rstat[l[i][j]][BOSS] == 1) {
					return true;
				}
			}
		}
		return false;
	}

	public void KeyProcess() {
		// The top bar takes the keys first.
		if (canvas.logic.topBarKeyProcess()) {
			return;
		}
		Sprite p = playerbox;
		GameLogic l = canvas.logic;
		// Directions clear each frame, so a hurt or defeated player does not keep walking.
		p.hdirection = 0;
		p.vdirection = 0;
		if (p.hurtstate != 0 || playerdead != 0) {
			return;
		}
		if (Control.IsKeyDown(KeyFire)) {
			int talk = getFightTalkNpc();
			if (talk >= 0) {
				canvas.mapm.isEventPlaying = true;
				act(p, ACTS_STAND);
				l.startTalk(talk);
			} else if (p.actionstate < ACTS_ATTACK) {
				startAttack(p, ACTS_ATTACK);
			} else if (p.actionstate < 7) {
				p.attacklevel = (byte) (p.actionstate + 1);
			}
			return;
		}
		if (Control.IsKeyDown(GAME_KEY_SHARP)) {
			// Uses the first listed potion the player has; the heal is capped at the missing life,
			// e.g. 200 from a 500-life potion with 200 missing.
			for (int i = 0; i < potions.length; i++) {
				if (l.removeitem(potions[i][0], 1)) {
					int h = Math.min(potions[i][1], l.playerlifemax - l.playerlife);
					l.playerlife += h;
					pop(p.spritex, p.spritez - 90, h, 2, null);
					addEff(9, p, 0);
					l.addtongji(使用药品, 1);
					break;
				}
			}
		}
		int[] skill = { GAME_KEY_7, GAME_KEY_9, GAME_KEY_STAR };
		for (int i = 0; i < 3; i++) {
			int row = skillRow(i);
			// Pressing a skill's key again during that skill, once per use, strikes every enemy
			// whose last hit carries this attack's number at half the row's percent; appendhurt -1
			// then blocks a repeat.
			if (Control.IsKeyDown(skill[i]) && p.actionstate == row && p.appendhurt == 0) {
				p.appendhurt = (short) (rattack[0][row][0] / 2);
				for (int j = 1; j < BOXMAX; j++) {
					Sprite t = spritebox[j];
					if (t != null && t.spriteType == T_ENEMY && t.hurtstate != HURTSTATE_DIE && t.hitRoleIndex == 0
							&& (t.hitRoleType >> 4 & 15) == (p.attackstate & 15)) {
						strike(p, t, j);
					}
				}
				p.appendhurt = -1;
			} else if (Control.IsKeyDown(skill[i]) && p.actionstate < ACTS_ATTACK
					&& l.playerneili >= skillCost(row)) {
				l.playerneili -= skillCost(row);
				startAttack(p, row);
				return;
			}
		}
		int dir = Control.IsKeyDown(KeyLeft) ? -1 : Control.IsKeyDown(KeyRight) ? 1 : 0;
		if (dir != 0) {
			// A second press in the same direction within 10 frames dashes: startAttack sets the
			// attack numbers, then walk is played so update runs dashProcess rather than the
			// attack branch.
			if (dir == dashkey && canvas.publiccounter - dashkeytime < 10 && p.actionstate < ACTS_ATTACK) {
				startAttack(p, ACTS_ATTACK);
				act(p, ACTS_WALK);
				p.setFaceto((byte) (dir < 0 ? 1 : 2));
				// Speed 18 falls by 1 per grounded frame in physics.
				p.xspeed = (short) (dir * 18);
				dashtime = 10;
				// Clearing dir resets dashkey, so a third press cannot chain another dash at once.
				dir = 0;
			}
			dashkey = dir;
			dashkeytime = canvas.publiccounter;
		}
		p.hdirection = (byte) (Control.IsKeyHold(KeyLeft) ? -1 : Control.IsKeyHold(KeyRight) ? 1 : 0);
		p.vdirection = (byte) (Control.IsKeyHold(KeyUp) ? -1 : Control.IsKeyHold(KeyDown) ? 1 : 0);
	}

	/** The act row that skill button i (keys GAME_KEY_7, GAME_KEY_9, GAME_KEY_STAR) plays: the weapon's quality turns them. */
	int skillRow(int i) {
		GameLogic l = canvas.logic;
		// Rows 8 to 10, turned by the weapon quality; e.g. quality 1 gives buttons 0, 1, 2 rows 9,
		// 10, 8.
		return 8 + (i + l.weapondata[l.getPlayerWeaponName()][1]) % 3;
	}

	int skillCost(int row) {
		// Cost is column 3 of the player's attack row, 0 while the weapon has W内力无限.
		return canvas.logic.weaponAttr(W内力无限) > 0 ? 0 : rattack[0][row][3];
	}

	void startAttack(Sprite s, int row) {
		// Needs a K row for this kind and row.
		short[] d = rattack[s.spritename][row];
		act(s, row);
		// A new attack number makes a new hit key, so targets struck by the previous attack can be
		// struck again.
		s.attackstate++;
		s.attacklevel = 0;
		s.attackhurtpercent = d[0];
		s.appendhurt = 0;
		s.attacktype = (byte) d[1];
		s.attackefftype = (byte) d[2];
		s.attackareaz = 18;
	}

	public void Process() {
		update(true);
	}

	/** During a map event: no input and no enemy thinking, only motion and effects. */
	public void eventPlayingProcess() {
		update(false);
	}

	void update(boolean ai) {
		GameLogic l = canvas.logic;
		// 内力 regains 1 every 8 frames, only in normal play.
		if (ai && canvas.publiccounter % 8 == 0 && l.playerneili < l.playerneilimax) {
			l.playerneili++;
		}
		// The combo resets after 30 frames without a hit.
		if (battertime > 0 && --battertime == 0) {
			batternum = 0;
		}
		for (int i = 0; i < BOXMAX; i++) {
			Sprite s = spritebox[i];
			if (s == null) {
				continue;
			}
			switch (s.spriteType) {
			case T_PLAYER:
			case T_ENEMY:
				physics(s);
				// Poison ticks when the countdown reaches a multiple of 10 (9 ticks from 90) for
				// LIFE/40+1, never leaving less than 1; e.g. LIFE 400 takes 11 a tick.
				if (debufftime[i] > 0 && --debufftime[i] % 10 == 0 && s.debuff == 中毒 && boxval[i] > 1) {
					int h = Math.min(boxval[i] - 1, rstat[s.spritename][LIFE] / 40 + 1);
					boxval[i] -= h;
					pop(s.spritex - 10, s.spritez - 100, h, 0, null);
				}
				// Order of precedence: hurt, finishing an attack, frozen during events, dash,
				// player walk, stun, enemy thinking.
				if (s.hurtstate != 0) {
					hurtProcess(s, i);
				} else if (s.actionstate >= ACTS_ATTACK) {
					// At an attack's end a queued combo row starts; otherwise the role stands.
					if (s.isactionover) {
						if (s.attacklevel > 0) {
							startAttack(s, s.attacklevel);
						} else {
							act(s, ACTS_STAND);
						}
					}
				} else if (!ai) {
					if (s.actionstate != ACTS_STAND) {
						act(s, ACTS_STAND);
					}
				} else if (i == 0 && dashtime > 0) {
					dashProcess(s);
				} else if (i == 0) {
					playerMove(s);
				} else if (debufftime[i] > 0 && s.debuff == 眩晕) {
					act(s, ACTS_STAND);
				} else {
					enemyThink(s, i);
				}
				break;
			case T_EFF:
				// Effects leave their box when their animation ends.
				if (s.isactionover) {
					spritebox[i] = null;
				}
				break;
			}
		}
		for (int i = 0; doors != null && i < doors.length; i++) {
			if (doors[i].actionstate == ACTS_IN && doors[i].isactionover) {
				act(doors[i], ACTS_OPENED);
			}
		}
		for (int i = 0; i < 16; i++) {
			// Pops rise 2 px a frame over their 12 frames.
			if (pops[i][4] > 0) {
				pops[i][4]--;
				pops[i][1] -= 2;
			}
			int[] d = drops[i];
			if (d[4] > 0) {
				d[4]--;
				// Pick-up needs the player within 24 by 16 px; gold is always taken, an item only
				// when additem accepts it, otherwise it lies until it expires.
				if (Math.abs(d[0] - playerbox.spritex) < 24 && Math.abs(d[1] - playerbox.spritez) < 16
						&& (d[2] < 0 || l.additem(d[2], d[3]))) {
					if (d[2] < 0) {
						l.gold += d[3];
						l.addtongji(获得金钱, d[3]);
					} else {
						l.checkmission(2, (byte) 0, d[2]);
					}
					pop(d[0], d[1] - 60, d[3], 3, d[2] < 0 ? "金+" + d[3] : rdropname[d[5]]);
					d[4] = 0;
				}
			}
		}
		// Deaths and doors are handled only in normal play, not during map events.
		if (ai) {
			deathProcess();
			doorProcess();
		}
	}

	void playerMove(Sprite p) {
		if (p.hdirection != 0 || p.vdirection != 0) {
			// Steps 8 px across, scaled by W移动加速 percent (e.g. 25 gives 10), and 4 px in depth.
			p.spritex += p.hdirection * 8 * (100 + canvas.logic.weaponAttr(W移动加速)) / 100;
			p.spritez += p.vdirection * 4;
			if (p.hdirection != 0) {
				p.setFaceto((byte) (p.hdirection < 0 ? 1 : 2));
			}
			clamp(p);
			if (p.actionstate != ACTS_WALK) {
				act(p, ACTS_WALK);
			}
		} else if (p.actionstate != ACTS_STAND) {
			act(p, ACTS_STAND);
		}
	}

	/** The dash slides the player on; each enemy it runs through is struck once. */
	void dashProcess(Sprite p) {
		dashtime--;
		// A dash key with frame 15 marks each enemy this dash has struck, so it is hit only once.
		byte key = (byte) ((p.attackstate & 15) * 16 + 15);
		for (int j = 1; j < BOXMAX; j++) {
			Sprite t = spritebox[j];
			if (t != null && t.spriteType == T_ENEMY && t.hurtstate != HURTSTATE_DIE
					&& !(t.hitRoleIndex == 0 && t.hitRoleType == key)
					&& Math.abs(p.spritez - t.spritez) <= p.attackareaz
					&& overlap(p.getCollidedArea(COLLIDETYPE_BEATTACK), t.getCollidedArea(COLLIDETYPE_BEATTACK))) {
				t.hitRoleIndex = 0;
				t.hitRoleType = key;
				strike(p, t, j);
			}
		}
	}

	static boolean overlap(short[] a, short[] b) {
		// Boxes are {x, y, w, h}; edges that only touch do not overlap, and a missing box never
		// does.
		return a != null && b != null && a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3]
				&& b[1] < a[1] + a[3];
	}

	void enemyThink(Sprite e, int i) {
		short[] st = rstat[e.spritename];
		Sprite p = playerbox;
		if (boxtime[i] > 0) {
			boxtime[i]--;
		}
		int dx = p.spritex - e.spritex, dz = p.spritez - e.spritez;
		// Enemies always face the player.
		e.setFaceto((byte) (dx < 0 ? 1 : 2));
		if (p.hurtstate == HURTSTATE_DIE) {
			act(e, ACTS_STAND);
		} else if (Math.abs(dx) <= st[REACH] && Math.abs(dz) <= 10) {
			if (boxtime[i] == 0) {
				// Roles with more than six rows use row 6 about one time in three; the cooldown is
				// COOL plus a random part.
				startAttack(e, ract[e.spritename].length > 6 && Util.getARandomInt(3) == 0 ? 6 : ACTS_ATTACK);
				boxtime[i] = (byte) (st[COOL] + Util.getARandomInt(10));
			} else if (e.actionstate != ACTS_STAND) {
				act(e, ACTS_STAND);
			}
		} else {
			// Walks toward a point short of the player by 3/4 of the reach less 6 px per i%3, so
			// enemies stand apart; e.g. dx 200, reach 80, i 4 gives tx 146 before the VX clamp.
			int tx = dx - (dx < 0 ? -1 : 1) * (st[REACH] * 3 / 4 - (i % 3) * 6);
			// 减速 halves each step.
			int slow = debufftime[i] > 0 && e.debuff == 减速 ? 2 : 1;
			e.spritex += Math.max(-st[VX], Math.min(st[VX], tx)) / slow;
			e.spritez += Math.max(-st[VZ], Math.min(st[VZ], dz)) / slow;
			clamp(e);
			if (e.actionstate != ACTS_WALK) {
				act(e, ACTS_WALK);
			}
		}
	}

	void clamp(Sprite s) {
		MapManager m = canvas.mapm;
		// Keeps x 20 px inside the map and z within the walk band.
		s.spritex = (short) Math.max(20, Math.min(m.mapw - 20, s.spritex));
		s.spritez = (short) Math.max(m.bandtop, Math.min(m.bandbottom, s.spritez));
	}

	void physics(Sprite s) {
		// Height rises by yspeed, which falls by 2 a frame; e.g. yspeed 9 peaks at 25 and lands on
		// the tenth frame.
		if (s.spritey > 0 || s.yspeed > 0) {
			s.spritey += s.yspeed;
			s.yspeed -= 2;
			if (s.spritey <= 0) {
				s.spritey = 0;
				s.yspeed = 0;
			}
		}
		if (s.xspeed != 0) {
			s.spritex += s.xspeed;
			// Friction applies only on the ground, so a flying knock keeps its full sideways
			// speed.
			if (s.spritey == 0) {
				s.xspeed -= s.xspeed > 0 ? 1 : -1;
			}
			clamp(s);
		}
	}

	void hurtProcess(Sprite s, int i) {
		boolean landed = s.spritey == 0 && s.yspeed == 0;
		switch (s.hurtstate) {
		case HURTSTATE_HURT:
		case HURTSTATE_DOWN:
			// When the timer runs out the role stands, and the 8 left in boxtime delays an enemy's
			// next attack.
			if (--boxtime[i] <= 0) {
				s.hurtstate = 0;
				boxtime[i] = 8;
				act(s, ACTS_STAND);
			}
			break;
		case HURTSTATE_FLY:
			if (landed) {
				// A flying role lands into 12 frames down.
				s.hurtstate = HURTSTATE_DOWN;
				boxtime[i] = 12;
			}
			break;
		case HURTSTATE_DIE:
			if (landed) {
				// Counts frames after landing dead; from 12 on the body blinks every 2 frames, and
				// deathProcess removes it at 24.
				boxtime[i]++;
				s.isdrawsprite = boxtime[i] < 12 || (boxtime[i] & 2) == 0;
			}
			break;
		}
	}

	/** Dead roles: enemies drop and go, the boss brings the boss death screen, the player a way on. */
	void deathProcess() {
		for (int i = 1; i < BOXMAX; i++) {
			Sprite s = spritebox[i];
			if (s == null || s.spriteType != T_ENEMY || s.hurtstate != HURTSTATE_DIE) {
				continue;
			}
			// The boss death screen starts on the 8th frame after the boss lands dead.
			if (s == boss && boxtime[i] == 8) {
				canvas.showbossdeath();
				canvas.addjifen();
			} else if (boxtime[i] >= 24) {
				// Removal with drops at 24 frames gives time to blink.
				drop(s);
				spritebox[i] = null;
				if (s == boss) {
					boss = null;
				}
			}
		}
		GameLogic l = canvas.logic;
		MapManager m = canvas.mapm;
		// The player's box 0 uses the same counter; after 24 frames the defeat message shows.
		if (playerdead == 0 && playerbox.hurtstate == HURTSTATE_DIE && boxtime[0] >= 24) {
			playerdead = 1;
			l.showtishi("你被打倒了！" + (m.mapindex == 90 ? "回到村庄。" : "重新开始本关。"));
		} else if (playerdead == 1 && !l.isshowtishi) {
			playerdead = 2;
			l.playerlife = l.playerlifemax;
			l.playerneili = l.playerneilimax;
			if (m.mapindex == 90) {
				l.wdhEnd(false);
			} else {
				m.nextmapindex = m.mapindex;
				m.nextdoorindex = 0;
				canvas.startSwitchScrren(0, GAMESTATE_FIGHT, 0);
			}
		}
	}

	/** Gold always, the kind's item by its rate (percent), as the help page's drop list says. */
	void drop(Sprite s) {
		short[] st = rstat[s.spritename];
		GameLogic l = canvas.logic;
		// Gold is GOLD/2 plus a random part, scaled by W财富 percent; e.g. GOLD 20, random 6 and 50
		// wealth give (10+6)*150/100 = 24.
		addDrop(s.spritex - 10, s.spritez, -1, (st[GOLD] / 2 + Util.getARandomInt(st[GOLD] + 1)) * (100 + l.weaponAttr(W财富)) / 100, 0);
		// The item chance is RATE plus W幸运, in percent.
		if (Util.getARandomInt(100) < st[RATE] + l.weaponAttr(W幸运)) {
			addDrop(s.spritex + 14, s.spritez, st[DROP], 1, s.spritename);
		}
	}

	void addDrop(int x, int z, int item, int count, int kind) {
		// Takes the first free slot of 16 for 250 frames; when none is free the drop is lost.
		for (int i = 0; i < 16; i++) {
			if (drops[i][4] == 0) {
				drops[i] = new int[] { x, z, item, count, 250, kind };
				return;
			}
		}
	}

	void doorProcess() {
		Sprite p = playerbox;
		// Stops once a screen switch is showing; an opened door is entered within 28 by 24 px, and
		// its row gives the state and argument, then the map and door.
		for (int i = 0; doors != null && i < doors.length && !canvas.isshowswitchscreen; i++) {
			if (doors[i].actionstate == ACTS_OPENED && p.hurtstate == 0
					&& Math.abs(p.spritex - doors[i].spritex) < 28
					&& Math.abs(p.spritez - doors[i].spritez) < 24) {
				int[] d = canvas.mapm.doordata[i];
				canvas.mapm.nextmapindex = (byte) d[4];
				canvas.mapm.nextdoorindex = (byte) d[5];
				canvas.startSwitchScrren(0, (byte) d[2], d[3]);
			}
		}
	}

	public void hitProcess() {
		for (int i = 0; i < BOXMAX; i++) {
			Sprite a = spritebox[i];
			// Attackers are the player and enemies, unhurt and in an attack action.
			if (a == null || a.spriteType > T_ENEMY || a.hurtstate != 0 || a.actionstate < ACTS_ATTACK) {
				continue;
			}
			short[] ab = a.getCollidedArea(COLLIDETYPE_ATTACK);
			// Only frames with an attack box of positive width strike.
			if (ab == null || ab[2] <= 0) {
				continue;
			}
			// The key joins the attack number and frame, so a box hits a target once per frame,
			// and a later frame of the same attack can hit again.
			byte key = (byte) ((a.attackstate & 15) * 16 + a.actionFrameindex);
			for (int j = 0; j < BOXMAX; j++) {
				Sprite t = spritebox[j];
				// The player hits enemies and unopened chests; enemies hit only the player, never
				// each other.
				if (t == null || j == i || (a.spriteType == T_PLAYER ? t.spriteType != T_ENEMY
						&& (t.spriteType != T_CHEST || t.actionstate == ACTS_OPENED) : t.spriteType != T_PLAYER)
						|| t.hurtstate == HURTSTATE_DIE || t.hurtstate == HURTSTATE_DOWN
						|| (t.hitRoleIndex == i && t.hitRoleType == key)
						|| Math.abs(a.spritez - t.spritez) > a.attackareaz) {
					continue;
				}
				if (overlap(ab, t.getCollidedArea(COLLIDETYPE_BEATTACK))) {
					t.hitRoleIndex = (byte) i;
					t.hitRoleType = key;
					if (t.spriteType == T_CHEST) {
						openChest(t, j);
					} else {
						strike(a, t, j);
					}
				}
			}
		}
	}

	/** Damage: attack times the action's percent, less defence, at least 1; a critical doubles it. */
	int damage(int atk, int def, int percent, boolean crit) {
		// Scales atk by percent, applies a random factor from 90 percent up, then subtracts def;
		// e.g. atk 100, percent 150, factor 100, def 40 gives 110, and a critical with no W致命
		// gives 220.
		int d = Math.max(1, atk * percent / 100 * (90 + Util.getARandomInt(21)) / 100 - def);
		return crit ? d * (200 + canvas.logic.weaponAttr(W致命)) / 100 : d;
	}

	void strike(Sprite a, Sprite t, int j) {
		GameLogic l = canvas.logic;
		boolean byplayer = a.spriteType == T_PLAYER;
		boolean crit = byplayer && Util.getARandomInt(100) < l.playerbaoji;
		byte[] k = KNOCK[a.attacktype];
		// Player hits add W特攻 for rows 8 and up or W普攻 otherwise, plus W强攻 for heavy knocks; e.g.
		// 120 with 10 and 20 gives 156. A skill's extra hit uses appendhurt instead.
		int percent = (a.appendhurt > 0 ? a.appendhurt : a.attackhurtpercent) * (100 + (!byplayer ? 0 : l.weaponAttr(a.actionstate >= 8 ? W特攻 : W普攻))
				+ (byplayer && (k[1] >= 10 || k[0] >= 10) ? l.weaponAttr(W强攻) : 0)) / 100;
		int dmg = byplayer ? damage(l.getAttack(), rstat[t.spritename][DEF], percent, crit)
				: damage(rstat[a.spritename][ATT], l.playerdefence, percent, false);
		int life;
		// Player hits lower the enemy's life in boxval, raise the combo and the best-combo record,
		// and return life and 内力 by percents of the damage.
		if (byplayer) {
			life = boxval[j] = (short) Math.max(0, boxval[j] - dmg);
			batternum++;
			battertime = 30;
			l.tongjidata[最高连击] = Math.max(l.tongjidata[最高连击], batternum);
			l.playerlife = (short) Math.min(l.playerlifemax, l.playerlife + dmg * l.weaponAttr(W吸血) / 100);
			l.playerneili = (short) Math.min(l.playerneilimax, l.playerneili + dmg * l.weaponAttr(W吸收内力) / 100);
			int[] w = { W中毒, W击晕, W减速 };
			// Each of the three debuffs rolls on its own chance; a later success overrides an
			// earlier one, and the countdown is 90 frames.
			for (int n = 0; n < 3; n++) {
				if (life > 0 && Util.getARandomInt(100) < l.weaponAttr(w[n])) {
					t.debuff = n == 0 ? 中毒 : n == 1 ? 眩晕 : 减速;
					debufftime[j] = 90;
				}
			}
		} else {
			life = l.playerlife = (short) Math.max(0, l.playerlife - dmg);
			l.addtongji(受伤次数, 1);
			initBatterNum();
		}
		pop(t.spritex - 10, t.spritez - 100, dmg, crit ? 4 : byplayer ? 0 : 1, null);
		addEff(crit ? 3 : a.attackefftype, t, 40);
		a.attackdelay = 1;
		// The knock pushes the target away from the attacker and turns it toward the attacker.
		int dir = a.spritex <= t.spritex ? 1 : -1;
		t.xspeed = (short) (dir * k[0]);
		t.yspeed = k[1];
		t.setFaceto((byte) (dir > 0 ? 1 : 2));
		// A knock of 10 or more either way is heavy; heavy hits and criticals shake the camera.
		t.isheavyhurt = k[1] >= 10 || k[0] >= 10;
		if (t.isheavyhurt || crit) {
			canvas.camera.shaketime = 6;
		}
		if (life <= 0) {
			t.hurtstate = HURTSTATE_DIE;
			// The body is thrown up at least speed 8 so hurtProcess sees it land.
			t.yspeed = (short) Math.max(t.yspeed, 8);
			boxtime[j] = 0;
			act(t, ACTS_DEATH);
			if (byplayer) {
				l.addtongji(杀敌数, 1);
				if (rstat[t.spritename][BOSS] == 1) {
					l.bossbeaten(t.spritename);
				}
				l.checkmission(1, (byte) 0, t.spritename);
			}
		} else if (a.attacktype == ATTACKTYPE_DOWN) {
			t.hurtstate = HURTSTATE_DOWN;
			boxtime[j] = 14;
			act(t, ACTS_DEATH);
		} else if (k[1] > 0) {
			t.hurtstate = HURTSTATE_FLY;
			act(t, ACTS_DEATH);
		} else {
			t.hurtstate = HURTSTATE_HURT;
			boxtime[j] = 5;
			act(t, ACTS_BEHURT);
		}
	}

	void openChest(Sprite c, int j) {
		int[] d = canvas.mapm.chestdata[boxval[j]];
		GameLogic l = canvas.logic;
		// With the bag full the chest stays closed and shows a message; a later hit tries again.
		if (l.additem(d[2], d[3])) {
			act(c, ACTS_OPENED);
			fightchestopened[canvas.mapm.mapindex] |= 1 << boxval[j];
			l.addtongji(开启宝箱, 1);
			l.checkmission(2, (byte) 0, d[2]);
			l.showtishi("获得" + canvas.mapm.chestname[boxval[j]] + "×" + d[3]);
		} else {
			l.showtishi("背包已满");
		}
	}

	void addEff(int row, Sprite t, int y) {
		// One unit ahead in z so sorting draws it over the target; row is both its kind and its
		// only action row. A full box list drops it.
		Sprite e = newSprite(T_EFF, row, t.spritex, t.spritez + 1, canvas.effimgs, canvas.effmodules,
				null, null, canvas.effframes, canvas.effactions, new byte[] { (byte) row });
		e.spritey = (short) y;
		addBox(e, 0);
	}

	void pop(int x, int z, int value, int kind, String text) {
		for (int i = 0; i < 16; i++) {
			if (pops[i][4] == 0) {
				// Takes the first free of 16 slots for 12 frames; slots are raised by (i%3)*18 px
				// so pops at one spot do not overlap.
				pops[i] = new int[] { x, z - i % 3 * 18, value, kind, 12 };
				poptext[i] = text;
				return;
			}
		}
	}

	public void paixuProcess() {
		drawcount = 0;
		for (int i = 0; spritebox != null && i < BOXMAX; i++) {
			if (spritebox[i] != null) {
				// Insertion sort by z, ascending; nearer roles draw later, and equal z keeps box
				// order.
				int k = drawcount++;
				while (k > 0 && spritebox[drawlist[k - 1]].spritez > spritebox[i].spritez) {
					drawlist[k] = drawlist[k - 1];
					k--;
				}
				drawlist[k] = (byte) i;
			}
		}
	}

	public void drawDoor() {
		for (int i = 0; doors != null && i < doors.length; i++) {
			doors[i].drawSprite();
		}
	}

	public void drawSpritebox() {
		for (int i = 0; i < 16; i++) {
			int[] d = drops[i];
			// Drops blink in their last 40 frames; gold draws as a circle, items by their item
			// frame.
			if (d[4] > 0 && (d[4] > 40 || (d[4] & 2) == 0)) {
				if (d[2] < 0) {
					canvas.fillArc(0xf0c020, d[0] - 7, d[1] - 14, 14, 14, 0, 360);
				} else {
					canvas.drawFrame(canvas.itemimages, canvas.itemmodules, canvas.itemframes, d[2], d[0], d[1], LT);
				}
			}
		}
		for (int n = 0; n < drawcount; n++) {
			Sprite s = spritebox[drawlist[n]];
			if (s == null) {
				continue;
			}
			if (s.spriteType <= T_ENEMY && s.isdrawsprite) {
				canvas.fillArc(0x303030, s.spritex - 18, s.spritez - 5, 36, 10, 0, 360);
			}
			s.drawSprite();
			// The debuff icon toggles between two frames, above the top of the body box.
			if (s.spriteType == T_ENEMY && debufftime[drawlist[n]] > 0) {
				canvas.drawFrame(canvas.debuffimages, canvas.debuffmodules, canvas.debuffframes,
						s.debuff * 2 + canvas.publiccounter / 3 % 2, s.spritex,
						s.getCollidedArea(COLLIDETYPE_BEATTACK)[1] - 2, LT);
			}
		}
		for (int i = 0; i < 16; i++) {
			int[] d = pops[i];
			if (d[4] > 0) {
				if (poptext[i] != null) {
					canvas.drawString(poptext[i], d[0] + canvas.transx, d[1] - 24 + canvas.transy, LT,
							0xffe040);
				}
				// Kind 4 adds frame 30 above the digits; digit frames are kind%4*10 plus the
				// digit, so criticals share the dealt digits and kind 3 shows only text.
				if (d[3] == 4) {
					canvas.drawFrame(canvas.popnumimgs, canvas.popnummodules, canvas.popnumframes, 30,
							d[0], d[1] - 22, LT);
				}
				String s = Integer.toString(d[2]);
				for (int c = 0; d[3] != 3 && c < s.length(); c++) {
					canvas.drawFrame(canvas.popnumimgs, canvas.popnummodules, canvas.popnumframes,
							d[3] % 4 * 10 + s.charAt(c) - '0', d[0] + c * 14, d[1], LT);
				}
			}
		}
	}

	/** The boss death screen: the player and the falling boss over the flashes. */
	public void drawBossDeathSprites() {
		playerbox.drawSprite();
		if (boss != null) {
			boss.drawSprite();
		}
	}

	public void drawskillsKey() {
		int t = canvas.touchScreenDrawState;
		// Drawn only on touch layouts 2 and 37 outside events; pointer areas 2 to 5 are the
		// buttons.
		if (canvas.mapm.isEventPlaying || (t != 2 && t != 37)) {
			return;
		}
		int[][] a = Control.pointerArea[t];
		int[] words = { 25, 26, 26, 27 };
		for (int i = 0; i < 4; i++) {
			canvas.drawFrame(canvas.chumoimage, canvas.chumomodules, canvas.chumoframes, words[i],
					a[2 + i][0], a[2 + i][1], LT);
			// A red slash marks each of the three skills the player's 内力 cannot pay for.
			if (i < 3 && canvas.logic.playerneili < skillCost(skillRow(i))) {
				canvas.drawLine(0xff0000, a[2 + i][0] + 8, a[2 + i][1] + 8, a[2 + i][0] + a[2 + i][2] - 8,
						a[2 + i][1] + a[2 + i][3] - 8);
			}
		}
	}

	public void clearFight() {
		// spritebox is null until the first initBox.
		if (spritebox != null) {
			clearBox();
		}
		clearcurrentroleres();
	}

	// ==================== village ====================

	/** The village NPCs, chests and doors, in the order of the map's rows in village.data. */
	Sprite[] RPGnpcbox, RPGchestbox, RPGdoorbox;
	/** Chests opened (1), by chest number in village.data; kept by the save. */
	byte[] chestopened = new byte[16];
	/** The player and the NPCs shown, in drawing order (by foot y). */
	Sprite[] rpgdrawlist;
	/**
	 * Step set by RPGKeyProcess and used up by the next RPGProcess; rpgmoved records whether the
	 * player moved this frame.
	 */
	int rpgmovex, rpgmovey;
	boolean rpgmoved;
	/** The item a chest just gave, shown rising over the player for gotitemtime frames. */
	int gotitem, gotitemtime;

	Sprite newRPGSprite(int kind, int name, Image[] im, short[] mod,
			short[][] fr, byte[][] act, byte[] seq, int x, int z) {
		Sprite s = new Sprite(canvas);
		// Village sprites have no hit or attack boxes.
		s.setSprite((byte) kind, (byte) name, name, im, mod, null, null, fr, act, null, null);
		s.setactionsequnce(seq);
		s.setposition(x, 0, z);
		s.setalivestate(ALIVESTATE_LIVE);
		return s;
	}

	Sprite newRPGSprite(int kind, int name, byte[] seq, int cx, int cy) {
		MapManager m = canvas.mapm;
		// Converts a cell to the pixel of the sprite's foot: cx*CELL+20, cy*CELL+32.
		return newRPGSprite(kind, name, m.rpgimages, m.rpgmodules, m.rpgframes, m.rpgactions, seq,
				cx * m.CELL + 20, cy * m.CELL + 32);
	}

	public void initRPGPlayer() {
		canvas.mapm.loadRPGArt();
		// Sequence {0,1}: action 0 stands, action 1 walks, as RPGProcess picks.
		RPGplayerbox = newRPGSprite(0, 0, new byte[] { 0, 1 }, 0, 0);
	}

	public void initRPGNpc() {
		short[][] d = canvas.mapm.rpgnpcdata;
		RPGnpcbox = new Sprite[d.length];
		for (int i = 0; i < d.length; i++) {
			// Each NPC has one action row, 2 plus its column 2.
			RPGnpcbox[i] = newRPGSprite(NPC, i, new byte[] { (byte) (2 + d[i][2]) }, d[i][0], d[i][1]);
		}
	}

	public void initRPGChest() {
		short[][] d = canvas.mapm.rpgchestdata;
		RPGchestbox = new Sprite[d.length];
		for (int i = 0; i < d.length; i++) {
			RPGchestbox[i] = newRPGSprite(0, i, new byte[] { 6, 7 }, d[i][0], d[i][1]);
			// Action 0 plays the shut row 6, action 1 the open row 7; column 4 is the chest's
			// number in chestopened.
			RPGchestbox[i].actionIndex = chestopened[d[i][4]];
		}
	}

	public void initRPGDoor() {
		short[][] d = canvas.mapm.rpgdoordata;
		RPGdoorbox = new Sprite[d.length];
		for (int i = 0; i < d.length; i++) {
			RPGdoorbox[i] = newRPGSprite(0, i, canvas.doorimages, canvas.doormodules, canvas.doorframes,
					canvas.dooractions, new byte[] { ACTS_OPENED }, d[i][0] * canvas.mapm.CELL + 20, d[i][1] * canvas.mapm.CELL + 40);
		}
	}

	/** Puts the player on the arrival cell of door mapm.nextdoorindex. */
	public void setRPGPlayerPosbyDoor() {
		short[][] d = canvas.mapm.rpgdoordata;
		// Columns 5 and 6 hold the arrival cell; an out-of-range door index falls back to door 0.
		int i = canvas.mapm.nextdoorindex < d.length ? canvas.mapm.nextdoorindex : 0;
		RPGplayerbox.setposition(d[i][5] * canvas.mapm.CELL + 20, 0, d[i][6] * canvas.mapm.CELL + 32);
		RPGplayerbox.actionIndex = 0;
		canvas.mapm.rpgpath = null;
	}

	/** Moves the player by dx, dy where the way is free (each axis alone), facing the way it goes. */
	void moveRPGPlayer(int dx, int dy) {
		Sprite p = RPGplayerbox;
		// Each axis is tested alone so the player slides along walls; faceto 1 is left, 0 right,
		// and vertical moves keep the facing.
		if (dx != 0 && canvas.mapm.canWalk(p.spritex + dx, p.spritez)) {
			p.spritex += dx;
			p.faceto = (byte) (dx < 0 ? 1 : 0);
			rpgmoved = true;
		}
		if (dy != 0 && canvas.mapm.canWalk(p.spritex, p.spritez + dy)) {
			p.spritez += dy;
			rpgmoved = true;
		}
	}

	/** The NPC within the player's reach (nearest), -1 when none is. */
	int getRPGTalkNpc() {
		int n = -1;
		int best = 99;
		// Picks the smallest x+y distance, skipping hidden NPCs.
		for (int i = 0; RPGnpcbox != null && RPGplayerbox != null && i < RPGnpcbox.length; i++) {
			int d = inReach(RPGnpcbox[i]);
			if (RPGnpcbox[i].isdrawsprite && d < best) {
				best = d;
				n = i;
			}
		}
		return n;
	}

	/** How far a sprite is from the player, 99 when out of reach. */
	int inReach(Sprite s) {
		int dx = Math.abs(s.spritex - RPGplayerbox.spritex);
		int dy = Math.abs(s.spritez - RPGplayerbox.spritez);
		// In reach means within 50 px across and 44 down; the distance is then dx+dy.
		return dx <= 50 && dy <= 44 ? dx + dy : 99;
	}

	public void RPGKeyProcess() {
		if (canvas.logic.topBarKeyProcess()) {
			return;
		}
		if (Control.IsKeyDown(KeyFire)) {
			int n = getRPGTalkNpc();
			if (n >= 0) {
				canvas.mapm.rpgpath = null;
				// The player turns to face the NPC before the talk starts.
				RPGplayerbox.faceto = (byte) (RPGnpcbox[n].spritex < RPGplayerbox.spritex ? 1 : 0);
				short talk = canvas.mapm.rpgnpcdata[n][4];
				canvas.logic.checkmission(4, (byte) 1, talk);
				canvas.logic.startTalk(talk);
				return;
			}
		}
		// 8 px per frame while pressed or held; left wins over right and up over down.
		rpgmovex = Control.IsKeyDown(KeyLeft) || Control.IsKeyHold(KeyLeft) ? -8
				: Control.IsKeyDown(KeyRight) || Control.IsKeyHold(KeyRight) ? 8 : 0;
		rpgmovey = Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp) ? -8
				: Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown) ? 8 : 0;
		// A key move cancels any path walk.
		if (rpgmovex != 0 || rpgmovey != 0) {
			canvas.mapm.rpgpath = null;
		}
	}

	/** Key moves, the walk or stand action, doors, chests and the merchant's visibility. */
	public void RPGProcess() {
		Sprite p = RPGplayerbox;
		// Outside village play the step is still dropped, so no move is stored up.
		boolean play = canvas.gamestate == GAMESTATE_VILLAGE && !canvas.isshowswitchscreen;
		if (play) {
			moveRPGPlayer(rpgmovex, rpgmovey);
		}
		rpgmovex = 0;
		rpgmovey = 0;
		// The action follows whether the player moved, and restarts from frame 0 only when it
		// changes.
		byte a = (byte) (rpgmoved ? 1 : 0);
		if (p.actionIndex != a) {
			p.actionIndex = a;
			p.actionFrameindex = 0;
			p.frameDelay = 0;
		}
		rpgmoved = false;
		for (int i = 0; i < RPGnpcbox.length; i++) {
			// NPCs with column 5 at 0 always show; the others only while shenmishangtime is
			// positive.
			RPGnpcbox[i].isdrawsprite = canvas.mapm.rpgnpcdata[i][5] == 0
					|| canvas.logic.shenmishangtime > 0;
		}
		if (gotitemtime > 0) {
			gotitemtime--;
		}
		if (!play) {
			return;
		}
		short[][] d = canvas.mapm.rpgdoordata;
		for (int i = 0; i < d.length; i++) {
			// Standing on a door's cell uses it and ends the frame's checks.
			if (p.spritex / canvas.mapm.CELL == d[i][0] && p.spritez / canvas.mapm.CELL == d[i][1]) {
				useDoor(i);
				return;
			}
		}
		for (int i = 0; i < RPGchestbox.length; i++) {
			// Any shut chest in reach opens by itself.
			if (RPGchestbox[i].actionIndex == 0 && inReach(RPGchestbox[i]) < 99) {
				openChest(i);
			}
		}
	}

	/** Door kinds: 0 another village map (switch 2,0), 1 a fight map (3,4), 2 the world map (12,0). */
	void useDoor(int i) {
		short[] d = canvas.mapm.rpgdoordata[i];
		canvas.mapm.rpgpath = null;
		canvas.mapm.nextmapindex = (byte) d[3];
		canvas.mapm.nextdoorindex = (byte) d[4];
		// Kind 2 stores the current map and this door, so returning from the world map comes back
		// here.
		switch (d[2]) {
		case 0:
			canvas.startSwitchScrren(0, GAMESTATE_VILLAGE, 0);
			break;
		case 1:
			canvas.startSwitchScrren(0, GAMESTATE_FIGHT, 4);
			break;
		case 2:
			canvas.mapm.nextmapindex = canvas.mapm.mapindex;
			canvas.mapm.nextdoorindex = (byte) i;
			canvas.startSwitchScrren(0, GAMESTATE_WHOLEMAP, 0);
			break;
		}
	}

	/** A chest gives its item once; with the bag full it stays shut. */
	void openChest(int i) {
		short[] d = canvas.mapm.rpgchestdata[i];
		if (canvas.logic.additem(d[2], d[3])) {
			chestopened[d[4]] = 1;
			canvas.logic.addtongji(开启宝箱, 1);
			RPGchestbox[i].actionIndex = 1;
			gotitem = d[2];
			gotitemtime = 20;
			canvas.logic.checkmission(2, (byte) 0, d[2]);
		} else if (!canvas.logic.isshowtishi) {
			canvas.mapm.rpgpath = null;
			canvas.logic.showtishi("背包已满");
		}
	}

	public void RPGpaixuProcess() {
		// The player goes in first; each shown NPC is inserted by foot y, and hidden ones leave
		// trailing nulls.
		rpgdrawlist = new Sprite[RPGnpcbox.length + 1];
		rpgdrawlist[0] = RPGplayerbox;
		int n = 1;
		for (int i = 0; i < RPGnpcbox.length; i++) {
			Sprite s = RPGnpcbox[i];
			if (s.isdrawsprite) {
				int j = n++;
				for (; j > 0 && rpgdrawlist[j - 1].spritez > s.spritez; j--) {
					rpgdrawlist[j] = rpgdrawlist[j - 1];
				}
				rpgdrawlist[j] = s;
			}
		}
	}

	public void drawRPGChest() {
		for (int i = 0; i < RPGchestbox.length; i++) {
			RPGchestbox[i].drawSprite();
		}
	}

	public void drawRPGDoor() {
		for (int i = 0; i < RPGdoorbox.length; i++) {
			RPGdoorbox[i].drawSprite();
		}
	}

	public void drawRPGSpritebox(byte layer) {
		// Stops at the first null, where the shown sprites end.
		for (int i = 0; i < rpgdrawlist.length && rpgdrawlist[i] != null; i++) {
			rpgdrawlist[i].drawSprite();
		}
	}

	/** The NPCs' emotes (face.data rows) over their heads. */
	public void drawRPGSpriteFace() {
		for (int i = 0; i < RPGnpcbox.length; i++) {
			// Column 3 picks a face.data row, negative for none; the row holds frame pairs, and
			// every 4 frames the first of the next pair shows.
			int f = canvas.mapm.rpgnpcdata[i][3];
			if (f >= 0 && RPGnpcbox[i].isdrawsprite) {
				byte[] a = canvas.faceactions[f];
				canvas.drawFrame(canvas.faceimages, canvas.facemodules, canvas.faceframes,
						a[canvas.publiccounter / 4 % (a.length / 2) * 2], RPGnpcbox[i].spritex,
						RPGnpcbox[i].spritez - 44, LT);
			}
		}
	}

	/** The item a chest gave (a sword manual, a medicine ...) rising over the player. */
	public void drawJianpu() {
		if (gotitemtime > 0) {
			// Rises 1 px a frame for 20 frames, starting 44 px above the foot.
			canvas.drawFrame(canvas.itemimages, canvas.itemmodules, canvas.itemframes, gotitem,
					RPGplayerbox.spritex, RPGplayerbox.spritez - 44 - (20 - gotitemtime), LT);
		}
	}

	public void clearRPG() {
		// Keeps the player and chestopened, which the save holds.
		RPGnpcbox = null;
		RPGchestbox = null;
		RPGdoorbox = null;
		rpgdrawlist = null;
	}

	public void clearRPGplayer() {
		RPGplayerbox = null;
	}
}
