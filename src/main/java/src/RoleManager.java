package src;

/**
 * The actors, all Sprites: in a fight the player, enemies, NPCs, doors, chests and effects; in
 * the village the walking player, NPCs, chests and doors.
 */
public class RoleManager implements GameData {

	GameCanvas canvas;

	Sprite playerbox;
	Sprite RPGplayerbox;

	public RoleManager(GameCanvas canvas) {
		this.canvas = canvas;
	}

	// ==================== fight (issue 3) ====================

	public void initdata() {
	}

	public void initplayer() {
	}

	public void initBox() {
	}

	public void clearBox() {
	}

	public void initNPC() {
	}

	public void initChest() {
	}

	public void initDoor() {
	}

	public void setflushlist(int index) {
	}

	public void createcurrentroleres() {
	}

	public void clearcurrentroleres() {
	}

	public void createWeaponImages(byte weapon) {
	}

	public void setWeaponImages() {
	}

	public void setPlayerPosBydoor() {
	}

	public void flushAllEnemy() {
	}

	public void flushEnemyProcess() {
	}

	public void initBatterNum() {
	}

	/** The talk id of the fight NPC within the player's reach, -1 when none is. */
	int getFightTalkNpc() {
		return -1;
	}

	public boolean isbossarea(int index) {
		return false;
	}

	public void KeyProcess() {
		canvas.logic.topBarKeyProcess();
	}

	public void Process() {
	}

	public void Process1() {
	}

	public void hitProcess() {
	}

	public void paixuProcess() {
	}

	public void drawDoor() {
	}

	public void drawSpritebox() {
	}

	public void drawSpritebox1() {
	}

	public void drawskillsKey() {
	}

	public void clearFight() {
	}

	// ==================== village (issue 4) ====================

	/** The village NPCs, chests and doors, in the order of the map's rows in village.data. */
	Sprite[] RPGnpcbox, RPGchestbox, RPGdoorbox;
	/** Chests opened (1), by chest number in village.data; kept by the save. */
	byte[] chestopened = new byte[16];
	/** The player and the NPCs shown, in drawing order (by foot y). */
	Sprite[] rpgdrawlist;
	int rpgmovex, rpgmovey;
	boolean rpgmoved;
	/** The item a chest just gave, shown rising over the player for gotitemtime frames. */
	int gotitem, gotitemtime;

	Sprite newRPGSprite(int kind, int name, javax.microedition.lcdui.Image[] im, short[] mod,
			short[][] fr, byte[][] act, byte[] seq, int x, int z) {
		Sprite s = new Sprite(canvas);
		s.setSprite((byte) kind, (byte) name, name, im, mod, null, null, fr, act, null, null);
		s.setactionsequnce(seq);
		s.setposition(x, 0, z);
		s.setalivestate(1);
		return s;
	}

	Sprite newRPGSprite(int kind, int name, byte[] seq, int cx, int cy) {
		MapManager m = canvas.mapm;
		return newRPGSprite(kind, name, m.rpgimages, m.rpgmodules, m.rpgframes, m.rpgactions, seq,
				cx * m.CELL + 20, cy * m.CELL + 32);
	}

	public void initRPGPlayer() {
		canvas.mapm.loadRPGArt();
		RPGplayerbox = newRPGSprite(0, 0, new byte[] { 0, 1 }, 0, 0);
	}

	public void initRPGNpc() {
		short[][] d = canvas.mapm.rpgnpcdata;
		RPGnpcbox = new Sprite[d.length];
		for (int i = 0; i < d.length; i++) {
			RPGnpcbox[i] = newRPGSprite(NPC, i, new byte[] { (byte) (2 + d[i][2]) }, d[i][0], d[i][1]);
		}
	}

	public void initRPGChest() {
		short[][] d = canvas.mapm.rpgchestdata;
		RPGchestbox = new Sprite[d.length];
		for (int i = 0; i < d.length; i++) {
			RPGchestbox[i] = newRPGSprite(0, i, new byte[] { 6, 7 }, d[i][0], d[i][1]);
			RPGchestbox[i].actionIndex = chestopened[d[i][4]];
		}
	}

	public void initRPGDoor() {
		short[][] d = canvas.mapm.rpgdoordata;
		RPGdoorbox = new Sprite[d.length];
		for (int i = 0; i < d.length; i++) {
			RPGdoorbox[i] = newRPGSprite(0, i, canvas.doorimages, canvas.doormodules, canvas.doorframes,
					canvas.dooractions, new byte[] { ACTS_OPENED }, d[i][0] * 40 + 20, d[i][1] * 40 + 40);
		}
	}

	/** Puts the player on the arrival cell of door mapm.nextdoorindex. */
	public void setRPGPlayerPosbyDoor() {
		short[][] d = canvas.mapm.rpgdoordata;
		int i = canvas.mapm.nextdoorindex < d.length ? canvas.mapm.nextdoorindex : 0;
		RPGplayerbox.setposition(d[i][5] * 40 + 20, 0, d[i][6] * 40 + 32);
		RPGplayerbox.actionIndex = 0;
		canvas.mapm.rpgpath = null;
	}

	/** Moves the player by dx, dy where the way is free (each axis alone), facing the way it goes. */
	void moveRPGPlayer(int dx, int dy) {
		Sprite p = RPGplayerbox;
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
		return dx <= 50 && dy <= 44 ? dx + dy : 99;
	}

	public void RPGKeyProcess() {
		if (canvas.logic.topBarKeyProcess()) {
			return;
		}
		if (Control.IsKeyDown(262176)) {
			int n = getRPGTalkNpc();
			if (n >= 0) {
				canvas.mapm.rpgpath = null;
				RPGplayerbox.faceto = (byte) (RPGnpcbox[n].spritex < RPGplayerbox.spritex ? 1 : 0);
				short talk = canvas.mapm.rpgnpcdata[n][4];
				canvas.logic.checkmission(4, (byte) 1, talk);
				canvas.logic.startTalk(talk);
				return;
			}
		}
		rpgmovex = Control.IsKeyDown(KeyLeft) || Control.IsKeyHold(KeyLeft) ? -8
				: Control.IsKeyDown(KeyRight) || Control.IsKeyHold(KeyRight) ? 8 : 0;
		rpgmovey = Control.IsKeyDown(KeyUp) || Control.IsKeyHold(KeyUp) ? -8
				: Control.IsKeyDown(KeyDown) || Control.IsKeyHold(KeyDown) ? 8 : 0;
		if (rpgmovex != 0 || rpgmovey != 0) {
			canvas.mapm.rpgpath = null;
		}
	}

	/** Key moves, the walk or stand action, doors, chests and the merchant's visibility. */
	public void RPGProcess() {
		Sprite p = RPGplayerbox;
		boolean play = canvas.gamestate == 2 && !canvas.isshowswitchscreen;
		if (play) {
			moveRPGPlayer(rpgmovex, rpgmovey);
		}
		rpgmovex = 0;
		rpgmovey = 0;
		byte a = (byte) (rpgmoved ? 1 : 0);
		if (p.actionIndex != a) {
			p.actionIndex = a;
			p.actionFrameindex = 0;
			p.frameDelay = 0;
		}
		rpgmoved = false;
		for (int i = 0; i < RPGnpcbox.length; i++) {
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
			if (p.spritex / 40 == d[i][0] && p.spritez / 40 == d[i][1]) {
				useDoor(i);
				return;
			}
		}
		for (int i = 0; i < RPGchestbox.length; i++) {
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
		switch (d[2]) {
		case 0:
			canvas.startSwitchScrren(0, (byte) 2, 0);
			break;
		case 1:
			canvas.startSwitchScrren(0, (byte) 3, 4);
			break;
		case 2:
			canvas.mapm.nextmapindex = canvas.mapm.mapindex;
			canvas.mapm.nextdoorindex = (byte) i;
			canvas.startSwitchScrren(0, (byte) 12, 0);
			break;
		}
	}

	/** A chest gives its item once; with the bag full it stays shut. */
	void openChest(int i) {
		short[] d = canvas.mapm.rpgchestdata[i];
		if (canvas.logic.additem(d[2], d[3])) {
			chestopened[d[4]] = 1;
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
		for (int i = 0; i < rpgdrawlist.length && rpgdrawlist[i] != null; i++) {
			rpgdrawlist[i].drawSprite();
		}
	}

	/** The NPCs' emotes (face.data rows) over their heads. */
	public void drawRPGSpriteFace() {
		for (int i = 0; i < RPGnpcbox.length; i++) {
			int f = canvas.mapm.rpgnpcdata[i][3];
			if (f >= 0 && RPGnpcbox[i].isdrawsprite) {
				byte[] a = canvas.faceactions[f];
				canvas.drawFrame(canvas.faceimages, canvas.facemodules, canvas.faceframes,
						a[canvas.publiccounter / 4 % (a.length / 2) * 2], RPGnpcbox[i].spritex,
						RPGnpcbox[i].spritez - 44, 20);
			}
		}
	}

	/** The item a chest gave (a sword manual, a medicine ...) rising over the player. */
	public void drawJianpu() {
		if (gotitemtime > 0) {
			canvas.drawFrame(canvas.itemimages, canvas.itemmodules, canvas.itemframes, gotitem,
					RPGplayerbox.spritex, RPGplayerbox.spritez - 44 - (20 - gotitemtime), 20);
		}
	}

	public void clearRPG() {
		RPGnpcbox = null;
		RPGchestbox = null;
		RPGdoorbox = null;
		rpgdrawlist = null;
	}

	public void clearRPGplayer() {
		RPGplayerbox = null;
	}
}
