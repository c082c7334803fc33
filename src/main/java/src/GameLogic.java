package src;

/**
 * The game's rules and screens: the player's data, talks and asides, the in-game screens
 * (state 7, by uistate), missions, achievements and the mini-games.
 */
public class GameLogic implements GameData {

	GameCanvas canvas;

	public GameLogic(GameCanvas canvas) {
		this.canvas = canvas;
	}

	// ==================== core: the player's data ====================

	final byte BEIBAOMAX = 30;
	final byte WEAPONMAX = 20;

	int gold;
	short playerlife, playerlifemax, playerneili, playerneilimax;
	short playerattack, playerdefence, playerbaoji;
	/** Bag slots {item id, count}; id -1 is an empty slot. */
	byte[][] itemboxdata;
	/** Weapon slots {weapon id}; id -1 is an empty slot. */
	byte[][] weaponboxdata;
	/** The slot in weaponboxdata of the weapon in hand. */
	byte playerweaponindex;
	/** Statistics by their GameData ids (游戏时间 0 counts frames, 杀敌数 10 ...). */
	int[] tongjidata = new int[24];
	/** Achievements by their GameData ids, true once earned. */
	boolean[] chengjiudata = new boolean[30];
	/** Per weapon id: attack first; the rest is read by readData. */
	short[][] weapondata;

	public void initbox() {
		itemboxdata = new byte[BEIBAOMAX][2];
		for (int i = 0; i < BEIBAOMAX; i++) {
			itemboxdata[i][0] = -1;
		}
		weaponboxdata = new byte[WEAPONMAX][1];
		for (int i = 0; i < WEAPONMAX; i++) {
			weaponboxdata[i][0] = -1;
		}
	}

	public void setNewGame() {
		initbox();
		playerlifemax = 300;
		playerlife = playerlifemax;
		playerneilimax = 100;
		playerneili = playerneilimax;
		playerattack = 20;
		playerdefence = 5;
		playerbaoji = 5;
		gold = 100;
		weaponboxdata[0][0] = 0;
		playerweaponindex = 0;
		additem(云南白药, 3);
		tongjidata = new int[24];
		chengjiudata = new boolean[30];
	}

	public byte getPlayerWeaponName() {
		return weaponboxdata[playerweaponindex][0];
	}

	/** The player's attack: base plus the weapon's. */
	int getAttack() {
		int a = playerattack;
		if (weapondata != null && getPlayerWeaponName() >= 0) {
			a += weapondata[getPlayerWeaponName()][0];
		}
		return a;
	}

	/** Puts count of an item in the bag; false when no slot is free. */
	boolean additem(int id, int count) {
		int free = -1;
		for (int i = BEIBAOMAX - 1; i >= 0; i--) {
			if (itemboxdata[i][0] == id) {
				itemboxdata[i][1] = (byte) Math.min(99, itemboxdata[i][1] + count);
				return true;
			}
			if (itemboxdata[i][0] == -1) {
				free = i;
			}
		}
		if (free < 0) {
			return false;
		}
		itemboxdata[free][0] = (byte) id;
		itemboxdata[free][1] = (byte) count;
		return true;
	}

	/** How many of an item the bag holds. */
	int getitemnum(int id) {
		for (int i = 0; i < BEIBAOMAX; i++) {
			if (itemboxdata[i][0] == id) {
				return itemboxdata[i][1];
			}
		}
		return 0;
	}

	/** Takes count of an item from the bag; false, taking nothing, when it holds fewer. */
	boolean removeitem(int id, int count) {
		for (int i = 0; i < BEIBAOMAX; i++) {
			if (itemboxdata[i][0] == id && itemboxdata[i][1] >= count) {
				itemboxdata[i][1] -= count;
				if (itemboxdata[i][1] == 0) {
					itemboxdata[i][0] = -1;
				}
				return true;
			}
		}
		return false;
	}

	public void gameTimeProcess() {
		tongjidata[游戏时间]++;
	}

	// ==================== core: tishi (a message box) ====================

	boolean isshowtishi;
	String[] tishiword;

	/** Shows a message over the current screen until a tap or OK. */
	void showtishi(String word) {
		tishiword = canvas.formatword(word, 360, 0);
		isshowtishi = true;
		canvas.setE6state();
	}

	public void drawtishi() {
		if (isshowtishi) {
			canvas.fillRect(0x573e32, 130, 110, 380, 30 + tishiword.length * 26);
			canvas.fillRect(0xddcc89, 133, 113, 374, 24 + tishiword.length * 26);
			canvas.drawTishiFrame();
			canvas.drawStringArry(tishiword, 320, 125, 17, 0, tishiword.length, 0);
		}
	}

	public void tishiKeyProcess() {
		if (Control.IsKeyDown(KeyOK | KeyCancel | KeyFire | GAME_KEY_5)) {
			isshowtishi = false;
			tishiword = null;
		}
	}

	// ==================== core: opening the screens ====================

	byte uistate;
	/** The state a screen returns to when it closes. */
	byte uireturnstate;
	boolean iscommand;
	byte commandstate;
	int commandindex;
	String[] commandlist;

	/** Opens an in-game screen (state 7) over the current play state. */
	void openUi(int state) {
		uireturnstate = canvas.gamestate;
		uistate = (byte) state;
		iscommand = false;
		commandindex = 0;
		canvas.changeGameState(7);
	}

	/** Closes the screen and returns to the play state it opened over. */
	void closeUi() {
		iscommand = false;
		canvas.changeGameState(uireturnstate);
	}

	/**
	 * The top-bar icons in play: 131072 the system menu, 2 the weapons, 1 the bag, 8 the mission
	 * log, 65536 the minimap. True when one was pressed.
	 */
	boolean topBarKeyProcess() {
		if (Control.IsKeyDown(131072)) {
			systemmenustate = 0;
			systemmenuselectedindex = 0;
			openUi(0);
		} else if (Control.IsKeyDown(2)) {
			rolemenuselectedindex = 1;
			openUi(1);
		} else if (Control.IsKeyDown(1)) {
			rolemenuselectedindex = 2;
			openUi(1);
		} else if (Control.IsKeyDown(8)) {
			missionlableselectedindex = 0;
			openUi(4);
		} else if (Control.IsKeyDown(65536)) {
			canvas.changeGameState(8);
		} else {
			return false;
		}
		return true;
	}

	public void drawUi() {
		switch (uistate) {
		case 5:
			drawHejiuUi();
			break;
		case 10:
			drawDuboUi();
			break;
		case 11:
			drawToucaiUi();
			break;
		case 19:
			drawWdhUi();
			break;
		default:
			drawScreenUi();
			break;
		}
	}

	public void uiProcess() {
		switch (uistate) {
		case 5:
		case 10:
		case 11:
		case 19:
			break;
		default:
			screenUiProcess();
			break;
		}
	}

	public void UiKeyProcess() {
		switch (uistate) {
		case 5:
			hejiuUiKey();
			break;
		case 10:
			duboUiKey();
			break;
		case 11:
			toucaiUiKey();
			break;
		case 19:
			wdhUiKey();
			break;
		default:
			screenUiKey();
			break;
		}
	}

	// ==================== talk, aside, talk key (issue 4) ====================

	int asidecounter = -1;
	boolean isshowKey;
	/** The talk shown: who speaks each line, the lines, the line shown, the characters typed. */
	String[] talkspeaker;
	String[][] talkline;
	int talkindex, talktyped;
	/** The screen (uistate) the talk leads to, -1 none; the state it was opened over. */
	int talkui;
	byte talkreturnstate, asidereturnstate;
	String[] asideline;
	/** The talk key's map position (its bottom centre). */
	int keyx, keyy;
	/** Frames the mysterious merchant stays (0 while he is away) and the frames till he comes. */
	int shenmishangtime, shenmishangcounter;

	/** The lines under the header "tag id ..." of data/talk.data; head gets the header's words. */
	java.util.Vector readTalk(String tag, int id, String[] head) {
		java.util.Vector all = MapManager.readLines("/data/talk.data");
		java.util.Vector out = null;
		for (int i = 0; i < all.size(); i++) {
			String l = (String) all.elementAt(i);
			String[] p = l.split("\\s+");
			if (p[0].equals("T") || p[0].equals("A")) {
				if (out != null) {
					break;
				}
				if (p[0].equals(tag) && Integer.parseInt(p[1]) == id) {
					out = new java.util.Vector();
					System.arraycopy(p, 0, head, 0, p.length);
				}
			} else if (out != null) {
				out.addElement(l);
			}
		}
		return out;
	}

	/** Opens state 6 over the current scene with talk talkid of data/talk.data. */
	void startTalk(int talkid) {
		String[] head = new String[3];
		java.util.Vector v = readTalk("T", talkid, head);
		if (v == null) {
			return;
		}
		talkui = Integer.parseInt(head[2]);
		talkspeaker = new String[v.size()];
		talkline = new String[v.size()][];
		for (int i = 0; i < talkline.length; i++) {
			String l = (String) v.elementAt(i);
			int sp = l.indexOf(' ');
			talkspeaker[i] = l.substring(0, sp);
			talkline[i] = canvas.formatword(l.substring(sp + 1).trim(), 560, 1);
		}
		talkindex = 0;
		talktyped = 0;
		talkreturnstate = canvas.gamestate;
		canvas.changeGameState(6);
	}

	/** Opens the aside (state 11) asideid; during a load (state 5) it shows on the loading screen. */
	void startAside(int asideid) {
		java.util.Vector v = readTalk("A", asideid, new String[2]);
		if (v == null) {
			return;
		}
		asideline = new String[v.size()];
		v.copyInto(asideline);
		asidecounter = 0;
		asidereturnstate = canvas.gamestate;
		if (canvas.gamestate != 5) {
			canvas.changeGameState(11);
		}
	}

	public void drawTalk() {
		canvas.fillRect(0x573e32, 10, 236, 620, 118);
		canvas.fillRect(0xddcc89, 13, 239, 614, 112);
		canvas.drawcolorstring(talkspeaker[talkindex], 26, 244, 20, 0xffe14a, 0x3a1f00);
		canvas.drawStringArry1(talkline[talkindex], 30, 272, 20, 0, 3, 0, (byte) talktyped);
		if (talktyped >= linelength()) {
			canvas.drawjiantou(1, 600, 326, 20);
		}
	}

	int linelength() {
		int n = 0;
		for (int i = 0; i < talkline[talkindex].length; i++) {
			n += canvas.getStringLength(talkline[talkindex][i]);
		}
		return n;
	}

	public void talkProcess() {
		talktyped = Math.min(127, talktyped + 2);
	}

	/** A tap or OK shows the whole line, then goes on; after the last line the scene comes back
	 * and the screen the talk leads to opens. */
	public void talkKeyProcess() {
		if (Control.IsKeyDown(KeyOK | KeyFire)) {
			if (talktyped < linelength()) {
				talktyped = 127;
			} else if (++talkindex < talkline.length) {
				talktyped = 0;
			} else {
				talkline = null;
				canvas.changeGameState(talkreturnstate);
				if (talkui >= 0) {
					openUi(talkui);
				}
			}
		}
	}

	/** The aside's lines come one by one (fading in) on black, stay a while, then it ends. */
	public void drawaside() {
		canvas.fillRect(0, 0, 0, 640, 360);
		if (asidecounter < 0) {
			return;
		}
		int n = Math.min(asideline.length, asidecounter / 16 + 1);
		canvas.drawStringArry2(asideline, 320, 180 - asideline.length * 13, 17, 0, n,
				asidecounter < asideline.length * 16 ? asidecounter % 16 : -1);
		if (++asidecounter > asideline.length * 16 + 30) {
			endAside();
		}
	}

	void endAside() {
		asidecounter = -1;
		asideline = null;
		if (canvas.gamestate == 11) {
			canvas.changeGameState(asidereturnstate);
		}
	}

	public void asideKeyProcess() {
		if (Control.IsKeyDown(1 | KeyOK | KeyCancel | KeyFire)) {
			endAside();
		}
	}

	/** The talk key shows over the NPC in reach (in a fight over the player). */
	public void showKey() {
		isshowKey = false;
		if (canvas.gamestate == 3) {
			Sprite p = canvas.rolem.playerbox;
			if (p != null && canvas.rolem.getFightTalkNpc() >= 0) {
				isshowKey = true;
				keyx = p.spritex;
				keyy = p.spritez - p.spritey - 70;
			}
		} else if (canvas.gamestate == 2) {
			int n = canvas.rolem.getRPGTalkNpc();
			if (n >= 0) {
				isshowKey = true;
				keyx = canvas.rolem.RPGnpcbox[n].spritex + 30;
				keyy = canvas.rolem.RPGnpcbox[n].spritez - 30;
			}
		}
	}

	public void drawKey() {
		if (isshowKey) {
			canvas.drawFrame(canvas.chumoimage, canvas.chumomodules, canvas.chumoframes,
					canvas.chumoactions[0][canvas.publiccounter / 3 % 2 * 2], keyx, keyy, 20);
		}
	}

	/** Whether the screen point x, y is on the talk key drawn. */
	public boolean checktalkKey(int x, int y) {
		x += canvas.camera.getX() - keyx;
		y += canvas.camera.getY() - keyy;
		return x > -30 && x < 30 && y > -40 && y < 6;
	}

	/** Every 1200 frames of play the mysterious merchant comes to the market for 600 frames. */
	public void shenmishangProcess() {
		if (shenmishangtime > 0) {
			shenmishangtime--;
		} else if (++shenmishangcounter >= 1200) {
			shenmishangcounter = 0;
			shenmishangtime = 600;
			canvas.setShenmiWord("神秘商人来到了清河市集，只停留片刻！");
		}
	}

	// ==================== fight HUD (issue 3) ====================

	public void initPanel() {
	}

	public void drawPanel(Sprite player) {
	}

	// ==================== screens, missions, achievements, save (issue 5) ====================

	int systemmenuselectedindex;
	byte systemmenustate;
	int rolemenuselectedindex;
	int weaponselectedindex, weaponstartindex;
	int beibaoselectedindex, beibaostartindex;
	int qitaselectedindex;
	int shoptypeselectedindex, shopselectedindex, shopstartindex;
	int saleshopselectedindex, saleshopstartindex;
	byte[][] currentshopbox;
	byte duanzaostate;
	byte[] duanzaolist;
	int duanzaoselectedindex, duanzaomenuselectedindex;
	byte jianpustate;
	byte missionuistate;
	int missionlableselectedindex, missionselectedindex;
	int mlistshownum;
	byte savestate;
	int choiceselectedindex;
	int chengjiuselectedindex, chengjiustartindex;
	int tongjiselectedindex, tongjistartindex;
	int loadweaponimagetime;
	byte loadweaponname;

	public void readData() {
	}

	public void initweaponicon() {
	}

	public void clearWeaponImages() {
	}

	public void loadGame() {
	}

	public void setIteminfo(byte id) {
	}

	public void setWeaponinfo(byte id) {
	}

	public void setWeaponinfo1(byte id) {
	}

	public void setChengjiuinfo(int index) {
	}

	public void setTongjiinfo(int index) {
	}

	public void setmissionlist() {
	}

	public void showmission() {
	}

	public void checkmission(int type, byte kind, int value) {
	}

	public void drawMissionPlan() {
	}

	public void drawmissionicon() {
	}

	/** Adds n to statistic id. */
	void addtongji(int id, int n) {
	}

	/** Earns achievement id (once). */
	void getchengjiu(int id) {
	}

	public void chengjiuProcess() {
	}

	public void showchengjiu() {
	}

	void drawScreenUi() {
	}

	void screenUiProcess() {
	}

	void screenUiKey() {
	}

	// ==================== mini-games and the tournament (issue 6) ====================

	byte minigamestate;
	int minigameselectedindex;
	byte hejiustate;
	int hejiuselectedindex, hejiunanduindex;
	byte dubostate;
	int duboselectedindex;
	byte toucaistate;
	int toucaiselectedindex, toucainanduindex;
	byte wdhstate;
	int wdhselectedindex, wdhnanduindex, changciselectedindex;
	byte[][] wdhdata;
	byte[] wdheneymlist;

	public void loadMiniGame() {
	}

	public void clearMiniGame() {
	}

	public void inithejiu() {
	}

	public void miniGame0Process() {
	}

	public void miniGame0KeyProcess() {
	}

	public void drawMiniGame0() {
	}

	public void exitMiniGame0() {
	}

	public void initdubo() {
	}

	public void miniGame1Process() {
	}

	public void miniGame1KeyProcess() {
	}

	public void drawMiniGame1() {
	}

	public void inittoucai() {
	}

	public void miniGame2Process(Sprite player) {
	}

	public void miniGame2KeyProcess(Sprite player) {
	}

	public void drawMiniGame2(Sprite player) {
	}

	public void drawVegetables() {
	}

	public void exitMiniGame2() {
	}

	public void setwdhinfo() {
	}

	void drawHejiuUi() {
	}

	void hejiuUiKey() {
	}

	void drawDuboUi() {
	}

	void duboUiKey() {
	}

	void drawToucaiUi() {
	}

	void toucaiUiKey() {
	}

	void drawWdhUi() {
	}

	void wdhUiKey() {
	}
}
