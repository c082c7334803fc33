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

	/** Opens state 6 over the current scene with talk talkid of data/talk.data. */
	void startTalk(int talkid) {
	}

	/** Opens the aside (state 11) asideid. */
	void startAside(int asideid) {
	}

	public void drawTalk() {
	}

	public void talkProcess() {
	}

	public void talkKeyProcess() {
	}

	public void drawaside() {
	}

	public void asideKeyProcess() {
	}

	public void showKey() {
	}

	public void drawKey() {
	}

	public boolean checktalkKey(int x, int y) {
		return false;
	}

	public void shenmishangProcess() {
	}

	// ==================== fight HUD (issue 3) ====================

	/** The life the bar shows; it runs down to playerlife after a hit, leaving a white trail. */
	int panellife;

	public void initPanel() {
		panellife = -1;
	}

	/** Life and 内力 bars, gold, the combo counter and the boss's life. */
	public void drawPanel(Sprite player) {
		if (panellife < playerlife) {
			panellife = playerlife;
		} else if (panellife > playerlife) {
			panellife -= Math.max(1, (panellife - playerlife) / 4);
		}
		canvas.fillRect(0x573e32, 6, 6, 214, 66);
		canvas.fillRect(0x300000, 12, 12, 202, 12);
		canvas.fillRect(0xffffff, 12, 12, 202 * panellife / playerlifemax, 12);
		canvas.fillRect(0xd02020, 12, 12, 202 * playerlife / playerlifemax, 12);
		canvas.fillRect(0x000030, 12, 28, 202, 8);
		canvas.fillRect(0x3070f0, 12, 28, 202 * playerneili / playerneilimax, 8);
		canvas.drawString("金", 12, 40, 20, 0xffd040);
		canvas.drawnum(GameCanvas.NUM_GOLD, gold, 40, 44, 20);
		RoleManager r = canvas.rolem;
		if (r.batternum > 1) {
			String s = Integer.toString(r.batternum);
			for (int i = 0; i < s.length(); i++) {
				canvas.drawFrame(canvas.batterNumImages, canvas.batterNummodules, canvas.batterNumframes,
						s.charAt(i) - '0', 560 - s.length() * 20 + i * 20, 100, 20);
			}
			canvas.drawFrame(canvas.batterNumImages, canvas.batterNummodules, canvas.batterNumframes,
					canvas.betterNumactions[0][canvas.publiccounter / 2 % 2 * 2], 564, 100, 20);
		}
		if (r.boss != null) {
			int w = BOSSLIFEW * r.boxval[r.boss.spriteboxindex] / r.rstat[r.boss.spritename][RoleManager.LIFE];
			canvas.drawString(r.rname[r.boss.spritename], 144, 74, 24, 0xffffff);
			canvas.fillRect(0x300000, 150, 80, BOSSLIFEW, BOSSLEFEH);
			canvas.fillRect(0xe08020, 150, 80, w, BOSSLEFEH);
		}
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
