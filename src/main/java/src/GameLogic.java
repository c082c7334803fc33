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

	// Games: 0 drinking (state 13), 1 gambling (14), 2 vegetables (15), 3 the tournament.
	final String[] MGTITLE = { "比酒", "赌博", "偷菜", "比武大会" };
	final String[][] MGMENU = { { "开始比酒", "比酒规则", "酒量等级" }, { "开始赌博", "赌博规则", "赌术等级" },
			{ "开始偷菜", "偷菜规则", "偷菜等级" }, { "参加比武", "比武规则", "武斗等级" } };
	final String[] MGRULE = { "点【确定】喝酒，点够一碗的口数喝完一碗，先喝完规定碗数者胜，胜者得奖金。",
			"押下赌注，点大或小掷骰。三颗骰子之和11点以上为大，10点以下为小。猜中赢得赌注，猜错输掉赌注。",
			"用方向盘走动或点击菜地走过去，站在菜上点【确定】摘菜。限时内摘够数量即胜，胜者得奖金。",
			"每场比武交武斗牌，级别越高交得越多。打倒全部对手即胜，得奖金。" };
	final String[] NANDU = { "初级", "中级", "高级", "超级" };
	final byte[] MGLEVEL = { 喝酒等级, 赌博等级, 偷菜等级, 武斗等级 };
	final byte[] MGCHENGJIU = { 酒神, 赌神, 菜神 };

	/**
	 * Rule rows (R lines of the data files). hejiu: fee, reward, bowls, frames a rival gulp,
	 * gulps a bowl. dubo: least stake, most stake, step. toucai: fee, reward, vegetables to pick,
	 * seconds, vegetables on the field. wdh: 武斗牌 a round, 5 wdhdata entries, 5 rewards.
	 */
	int[][] hejiurule, duborule, toucairule, wdhrule;
	/** Level points each title needs (T lines). */
	int[] mgtarget = new int[3];
	javax.microedition.lcdui.Image[][] mgimages = new javax.microedition.lcdui.Image[3][];
	short[][] mgmodules = new short[3][];
	short[][][] mgframes = new short[3][][];
	/** Frames in the current minigamestate; the player's and the rival's count. */
	int mgtime, mgscore, mgscore1;
	int mgstake;
	/** 0 bets on 大, 1 on 小. */
	byte betside;
	byte[] dice = new byte[3];
	/** Per field cell (4x4): 1 where a vegetable grows. */
	byte[] vegcell;
	/** The field's top left in map coordinates; the player's place before the game. */
	int fieldx, fieldy;
	short savex, savez;
	int wdhreturnmap, wdhreturndoor;
	boolean wdhwin;
	int wdhgold;
	String[] wdhinfo;

	/** Reads the rows of a data file that start with tag as ints. */
	int[][] readRows(String path, String tag) {
		java.util.Vector v = new java.util.Vector();
		try {
			java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
					Util.open(path), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] p = line.trim().split("\\s+");
				if (p[0].equals(tag)) {
					int[] row = new int[p.length - 1];
					for (int i = 0; i < row.length; i++) {
						row[i] = Integer.parseInt(p[i + 1]);
					}
					v.addElement(row);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int[][] rows = new int[v.size()][];
		v.copyInto(rows);
		return rows;
	}

	/** The art and the rules; the rules stay (row 13 reads wdhdata after clearMiniGame). */
	public void loadMiniGame() {
		String[] name = { "hejiu", "dubo", "toucai" };
		for (int g = 0; g < 3; g++) {
			mgimages[g] = new javax.microedition.lcdui.Image[] { Util.createImage("/ui/" + name[g] + ".png") };
			Util.readActData("/data/" + name[g] + ".data");
			mgmodules[g] = Util.modules;
			mgframes[g] = Util.frames;
			Util.clearActdata();
			mgtarget[g] = readRows("/data/" + name[g] + ".data", "T")[0][0];
		}
		if (wdhdata == null) {
			hejiurule = readRows("/data/hejiu.data", "R");
			duborule = readRows("/data/dubo.data", "R");
			toucairule = readRows("/data/toucai.data", "R");
			wdhrule = readRows("/data/wdh.data", "R");
			int[] e = readRows("/data/wdh.data", "E")[0];
			wdheneymlist = new byte[e.length];
			for (int i = 0; i < e.length; i++) {
				wdheneymlist[i] = (byte) e[i];
			}
			wdhdata = new byte[wdhrule.length][5];
			for (int i = 0; i < wdhrule.length; i++) {
				for (int j = 0; j < 5; j++) {
					wdhdata[i][j] = (byte) wdhrule[i][1 + j];
				}
			}
		}
	}

	public void clearMiniGame() {
		for (int g = 0; g < 3; g++) {
			mgimages[g] = null;
			mgmodules[g] = null;
			mgframes[g] = null;
		}
		vegcell = null;
	}

	void drawArt(int g, int frame, int x, int y) {
		canvas.drawFrame(mgimages[g], mgmodules[g], mgframes[g], frame, x, y, 20);
	}

	int moveSel(int sel, int n) {
		if (Control.IsKeyDown(KeyUp)) {
			return (sel + n - 1) % n;
		}
		if (Control.IsKeyDown(KeyDown)) {
			return (sel + 1) % n;
		}
		return sel;
	}

	boolean okKey() {
		return Control.IsKeyDown(KeyOK | KeyFire);
	}

	boolean backKey() {
		return Control.IsKeyDown(KeyCancel);
	}

	/** A game's end: a win pays and adds points to its level; the title comes at the target. */
	void mgEnd(int g, boolean win, int reward, int points) {
		minigamestate = (byte) (win ? 5 : 6);
		mgtime = 0;
		if (win) {
			gold += reward;
			addtongji(MGLEVEL[g], points);
			if (tongjidata[MGLEVEL[g]] >= mgtarget[g]) {
				getchengjiu(MGCHENGJIU[g]);
			}
		}
	}

	String levelWord(int g) {
		String s = "$0" + MGMENU[g][2] + "：" + tongjidata[MGLEVEL[g]];
		if (g < 3) {
			s += "|积分达到" + mgtarget[g] + "得称号" + (chengjiudata[MGCHENGJIU[g]] ? "（已得）" : "");
		}
		return s;
	}

	/** A list of layout 28 (or 29 for difficulties) with the selection, 是 and 否. */
	void drawMgList(String title, String[] items, int sel, boolean nandu) {
		canvas.drawUIbackground();
		canvas.drawString(title, 320, 4, 17, 0xffffff);
		canvas.drawMenuFrame();
		int[][] a = Control.pointerArea[nandu ? 29 : 28];
		for (int i = 0; i < items.length; i++) {
			if (i == sel) {
				canvas.drawUiFrame(nandu ? 13 : 10, a[i][0], a[i][1], 20);
			}
			canvas.drawString(items[i], 326, a[i][1] + (nandu ? 0 : 2), 17, 0xffffff);
		}
		canvas.drawUiFrame(39, 147, 195, 20);
		canvas.drawUiFrame(40, 400, 195, 20);
	}

	/** A question with the 是 and 否 of layouts 31 and 40. */
	void drawMgAsk(String word) {
		canvas.drawCommandFrame();
		String[] s = canvas.formatword("$0" + word, 400, 0);
		canvas.drawStringArry(s, 320, 80, 17, 0, s.length, 0);
		canvas.drawUiFrame(39, 147, 195, 20);
		canvas.drawUiFrame(40, 400, 195, 20);
	}

	/** A page of text with the corner keys of layout 0. */
	void drawMgText(String title, String word) {
		canvas.drawUIbackground();
		canvas.drawString(title, 320, 4, 17, 0xffffff);
		canvas.drawQiTaFrame();
		String[] s = canvas.formatword(word, 500, 0);
		canvas.drawStringArry(s, 70, 70, 20, 0, s.length, 0);
		canvas.drawYes(0, 360);
		canvas.drawNo(640, 360);
	}

	/** A box over a game: the count down, or the result with the OK key. */
	void drawMgBox(String word, boolean yes) {
		canvas.fillRect(0x573e32, 170, 120, 300, 70);
		canvas.fillRect(0xddcc89, 173, 123, 294, 64);
		canvas.drawString(word, 320, 142, 17, 0x573e32);
		if (yes) {
			canvas.drawYes(0, 360);
		}
	}

	/** Entry screens 5, 10, 11: three choices, rules, level; difficulties (not 10) and the fee. */
	int[] entryKey(int g, int[] s) {
		switch (s[0]) {
		case 0:
			s[1] = moveSel(s[1], 3);
			if (okKey()) {
				s[0] = s[1] == 0 ? 3 : s[1];
			} else if (backKey()) {
				closeUi();
			}
			break;
		case 1:
		case 2:
			if (okKey() || backKey()) {
				s[0] = 0;
			}
			break;
		case 3:
			if (g == 1 || iscommand) {
				if (okKey()) {
					int need = g == 1 ? duborule[0][0] : (g == 0 ? hejiurule : toucairule)[s[2]][0];
					if (gold < need) {
						showtishi("金钱不足，需要" + need + "两。");
					} else {
						if (g != 1) {
							gold -= need;
						}
						s[0] = 0;
						closeUi();
						canvas.startSwitchScrren(0, (byte) (13 + g), 0);
					}
				} else if (backKey()) {
					if (g == 1) {
						s[0] = 0;
					}
					iscommand = false;
				}
			} else {
				s[2] = moveSel(s[2], 4);
				if (okKey()) {
					iscommand = true;
				} else if (backKey()) {
					s[0] = 0;
				}
			}
			break;
		}
		return s;
	}

	void drawEntry(int g, int st, int sel, int nandu) {
		switch (st) {
		case 0:
			drawMgList(MGTITLE[g], MGMENU[g], sel, false);
			break;
		case 1:
			drawMgText(MGTITLE[g], "$0" + MGRULE[g]);
			break;
		case 2:
			drawMgText(MGTITLE[g], levelWord(g));
			break;
		case 3:
			if (g == 1) {
				drawMgList(MGTITLE[g], MGMENU[g], sel, false);
				drawMgAsk("进入赌场？每局赌注" + duborule[0][0] + "至" + duborule[0][1] + "两。");
			} else {
				drawMgList(MGTITLE[g], NANDU, nandu, true);
				if (iscommand) {
					int[] r = (g == 0 ? hejiurule : toucairule)[nandu];
					drawMgAsk(NANDU[nandu] + "：入场费" + r[0] + "两，胜者得" + r[1] + "两。开始吗？");
				}
			}
			break;
		}
	}

	void drawHejiuUi() {
		drawEntry(0, hejiustate, hejiuselectedindex, hejiunanduindex);
	}

	void hejiuUiKey() {
		int[] s = entryKey(0, new int[] { hejiustate, hejiuselectedindex, hejiunanduindex });
		hejiustate = (byte) s[0];
		hejiuselectedindex = s[1];
		hejiunanduindex = s[2];
	}

	void drawDuboUi() {
		drawEntry(1, dubostate, duboselectedindex, 0);
	}

	void duboUiKey() {
		int[] s = entryKey(1, new int[] { dubostate, duboselectedindex, 0 });
		dubostate = (byte) s[0];
		duboselectedindex = s[1];
	}

	void drawToucaiUi() {
		drawEntry(2, toucaistate, toucaiselectedindex, toucainanduindex);
	}

	void toucaiUiKey() {
		int[] s = entryKey(2, new int[] { toucaistate, toucaiselectedindex, toucainanduindex });
		toucaistate = (byte) s[0];
		toucaiselectedindex = s[1];
		toucainanduindex = s[2];
	}

	// ---- drinking (state 13): gulp with the drink button, first to empty the bowls wins

	public void inithejiu() {
		minigamestate = 0;
		mgtime = 0;
		mgscore = 0;
		mgscore1 = 0;
	}

	public void miniGame0Process() {
		int[] r = hejiurule[hejiunanduindex];
		mgtime++;
		switch (minigamestate) {
		case 0:
			if (mgtime >= 36) {
				minigamestate = 1;
				mgtime = 0;
			}
			break;
		case 1:
			if (mgtime % r[3] == 0) {
				mgscore1++;
			}
			if (mgscore >= r[2] * r[4]) {
				mgEnd(0, true, r[1], hejiunanduindex + 1);
			} else if (mgscore1 >= r[2] * r[4]) {
				mgEnd(0, false, 0, 0);
			}
			break;
		}
	}

	public void miniGame0KeyProcess() {
		switch (minigamestate) {
		case 1:
			if (Control.IsKeyDown(KeyFire | KeyOK)) {
				mgscore++;
			}
			break;
		case 5:
		case 6:
			if (okKey() || backKey()) {
				canvas.startSwitchScrren(0, (byte) 2, 6);
			}
			break;
		}
	}

	/** One side: the drinker, his bowls (empty ones done) and what is left of the bowl in hand. */
	void drawDrinker(int x, String name, int gulps, int[] r) {
		drawArt(0, 2, x + 80, 60);
		canvas.drawString(name, x + 100, 140, 17, 0xffffff);
		for (int i = 0; i < r[2]; i++) {
			drawArt(0, i < gulps / r[4] ? 0 : 1, x + 10 + i * 34, 180);
		}
		canvas.fillRect(0x4a2a10, x + 20, 220, 160, 14);
		if (gulps < r[2] * r[4]) {
			canvas.fillRect(0xc08020, x + 20, 220, 160 - 160 * (gulps % r[4]) / r[4], 14);
		}
	}

	public void drawMiniGame0() {
		int[] r = hejiurule[hejiunanduindex];
		canvas.fillRect(0x573e32, 50, 30, 460, 260);
		canvas.fillRect(0x876a57, 53, 33, 454, 254);
		drawDrinker(60, "你", mgscore, r);
		drawDrinker(300, "对手", mgscore1, r);
		switch (minigamestate) {
		case 0:
			drawMgBox(NANDU[hejiunanduindex] + "比酒  " + (3 - mgtime / 12), false);
			break;
		case 5:
			drawMgBox("你赢了！得" + r[1] + "两", true);
			break;
		case 6:
			drawMgBox("你醉倒了，输了", true);
			break;
		}
	}

	public void exitMiniGame0() {
		minigamestate = 0;
		mgscore = 0;
		mgscore1 = 0;
	}

	// ---- gambling (state 14): a stake, 大 or 小 on three dice

	public void initdubo() {
		minigamestate = 0;
		minigameselectedindex = 0;
		mgstake = Math.max(duborule[0][0], Math.min(mgstake, Math.min(gold, duborule[0][1])));
	}

	public void miniGame1Process() {
		if (minigamestate == 2) {
			for (int i = 0; i < 3; i++) {
				dice[i] = (byte) (1 + Util.getARandomInt(6));
			}
			if (++mgtime == 12) {
				boolean big = dice[0] + dice[1] + dice[2] >= 11;
				mgEnd(1, big == (betside == 0), mgstake * 2, 1);
			}
		}
	}

	/** Bets the stake on side and rolls; too little gold says so (state 7). */
	void duboRoll(int side) {
		betside = (byte) side;
		if (gold < mgstake) {
			minigamestate = 7;
		} else {
			gold -= mgstake;
			mgtime = 0;
			minigamestate = 2;
		}
	}

	public void miniGame1KeyProcess() {
		int[] r = duborule[0];
		switch (minigamestate) {
		case 0:
			if (Control.IsKeyDown(KeyUp | KeyRight)) {
				mgstake = Math.min(Math.min(r[1], gold), mgstake + r[2]);
				mgstake = Math.max(r[0], mgstake);
			} else if (Control.IsKeyDown(KeyDown | KeyLeft)) {
				mgstake = Math.max(r[0], mgstake - r[2]);
			} else if (okKey()) {
				minigamestate = 1;
			} else if (backKey()) {
				minigamestate = 3;
			}
			break;
		case 1:
			if (Control.IsKeyDown(KeyLeft)) {
				duboRoll(0);
			} else if (Control.IsKeyDown(KeyRight)) {
				duboRoll(1);
			} else if (okKey()) {
				duboRoll(betside);
			} else if (backKey()) {
				minigamestate = 0;
			}
			break;
		case 5:
		case 6:
			if (okKey() || backKey()) {
				minigamestate = 4;
			}
			break;
		case 4:
			minigameselectedindex = moveSel(minigameselectedindex, 3);
			if (okKey()) {
				if (minigameselectedindex == 2) {
					canvas.startSwitchScrren(0, (byte) 2, 7);
				} else if (gold < r[0]) {
					minigamestate = 7;
				} else {
					mgstake = Math.min(mgstake, gold);
					minigamestate = (byte) (minigameselectedindex == 0 ? 1 : 0);
				}
			} else if (backKey()) {
				minigamestate = 3;
			}
			break;
		case 3:
			if (okKey()) {
				canvas.startSwitchScrren(0, (byte) 2, 7);
			} else if (backKey()) {
				minigamestate = 0;
			}
			break;
		case 7:
			if (okKey() || backKey()) {
				canvas.startSwitchScrren(0, (byte) 2, 7);
			}
			break;
		}
	}

	public void drawMiniGame1() {
		canvas.fillRect(0x573e32, 100, 4, 440, 250);
		canvas.fillRect(0x2f5d34, 103, 7, 434, 244);
		canvas.drawString("金钱 " + gold + " 两", 110, 10, 20, 0xffffff);
		canvas.drawString("赌注 " + mgstake + " 两", 324, 72, 17, 0xffff80);
		for (int i = 0; i < 3; i++) {
			drawArt(1, 0, 254 + i * 46, 194);
			canvas.drawString("" + dice[i], 274 + i * 46, 202, 17, 0);
		}
		switch (minigamestate) {
		case 0:
		case 1:
			if (minigamestate == 0) {
				canvas.drawUiFrame(37, 279, 11, 20);
				canvas.drawUiFrame(38, 279, 98, 20);
			}
			canvas.drawUiFrame(41, 120, 174, 20);
			canvas.drawUiFrame(42, 428, 174, 20);
			canvas.drawString(minigamestate == 0 ? "减" : "大", 165, 196, 17, 0xffffff);
			canvas.drawString(minigamestate == 0 ? "加" : "小", 473, 196, 17, 0xffffff);
			canvas.drawYes(0, 360);
			canvas.drawNo(640, 360);
			break;
		case 2:
			drawArt(1, 1, 250, 150);
			break;
		case 5:
			drawMgBox((betside == 0 ? "押大" : "押小") + "，赢了" + mgstake + "两", true);
			break;
		case 6:
			drawMgBox((betside == 0 ? "押大" : "押小") + "，输了" + mgstake + "两", true);
			break;
		case 4:
			drawMgList(MGTITLE[1], new String[] { "再来一局", "改变赌注", "离开赌场" }, minigameselectedindex, false);
			canvas.drawYes(0, 360);
			canvas.drawNo(640, 360);
			break;
		case 3:
			drawMgAsk("离开赌场吗？");
			canvas.drawYes(0, 360);
			canvas.drawNo(640, 360);
			break;
		case 7:
			drawMgBox("金钱不足，不能下注", true);
			break;
		}
	}

	// ---- vegetables (state 15): pick enough on the 4x4 field before the time is up

	public void inittoucai() {
		Sprite p = canvas.rolem.RPGplayerbox;
		savex = p.spritex;
		savez = p.spritez;
		fieldx = canvas.camera.getX() + 184;
		fieldy = canvas.camera.getY() + 39;
		p.spritex = (short) (fieldx + 128);
		p.spritez = (short) (p.spritey + fieldy + 124);
		vegcell = new byte[16];
		for (int i = 0; i < toucairule[toucainanduindex][4]; i++) {
			growVeg();
		}
		minigamestate = 0;
		mgtime = 0;
		mgscore = 0;
	}

	void growVeg() {
		int c;
		do {
			c = Util.getARandomInt(16);
		} while (vegcell[c] != 0);
		vegcell[c] = 1;
	}

	/** The field cell under the player's feet (drawn at spritez - spritey), -1 off the field. */
	int vegCellOf(Sprite p) {
		int x = p.spritex - fieldx;
		int y = p.spritez - p.spritey - fieldy;
		if (x < 0 || y < 0 || x >= 256 || y >= 248) {
			return -1;
		}
		return y / 62 * 4 + x / 64;
	}

	public void miniGame2Process(Sprite player) {
		int[] r = toucairule[toucainanduindex];
		mgtime++;
		switch (minigamestate) {
		case 0:
			if (mgtime >= 36) {
				minigamestate = 1;
				mgtime = 0;
			}
			break;
		case 1:
			player.spritex = (short) Math.max(fieldx + 8, Math.min(fieldx + 248, player.spritex));
			int y = Math.max(fieldy + 8, Math.min(fieldy + 240, player.spritez - player.spritey));
			player.spritez = (short) (y + player.spritey);
			if (mgscore >= r[2]) {
				mgEnd(2, true, r[1], toucainanduindex + 1);
			} else if (mgtime >= r[3] * 12) {
				mgEnd(2, false, 0, 0);
			}
			break;
		}
	}

	public void miniGame2KeyProcess(Sprite player) {
		switch (minigamestate) {
		case 1:
			if (Control.IsKeyHold(KeyUp)) {
				player.spritez -= 8;
			} else if (Control.IsKeyHold(KeyDown)) {
				player.spritez += 8;
			}
			if (Control.IsKeyHold(KeyLeft)) {
				player.spritex -= 8;
			} else if (Control.IsKeyHold(KeyRight)) {
				player.spritex += 8;
			}
			if (Control.IsKeyDown(KeyFire | KeyOK)) {
				int c = vegCellOf(player);
				if (c >= 0 && vegcell[c] != 0) {
					growVeg();
					vegcell[c] = 0;
					mgscore++;
				}
			}
			break;
		case 5:
		case 6:
			if (okKey() || backKey()) {
				canvas.startSwitchScrren(0, (byte) 2, 8);
			}
			break;
		}
	}

	public void drawMiniGame2(Sprite player) {
		int[] r = toucairule[toucainanduindex];
		canvas.fillRect(0x573e32, 4, 40, 170, 60);
		canvas.drawString("摘菜 " + mgscore + "/" + r[2], 12, 44, 20, 0xffffff);
		canvas.drawString("剩 " + (minigamestate == 1 ? r[3] - mgtime / 12 : r[3]) + " 秒", 12, 70, 20, 0xffffff);
		switch (minigamestate) {
		case 0:
			drawMgBox(NANDU[toucainanduindex] + "偷菜  " + (3 - mgtime / 12), false);
			break;
		case 5:
			drawMgBox("摘够了！得" + r[1] + "两", true);
			break;
		case 6:
			drawMgBox("时间到，没摘够", true);
			break;
		}
	}

	/** The field, in map coordinates (drawVillage1 draws it under the actors). */
	public void drawVegetables() {
		for (int i = 0; i < 16; i++) {
			drawArt(2, 0, fieldx + i % 4 * 64, fieldy + i / 4 * 62);
			if (vegcell[i] != 0) {
				drawArt(2, 1, fieldx + i % 4 * 64 + 14, fieldy + i / 4 * 62 + 12);
			}
		}
	}

	public void exitMiniGame2() {
		Sprite p = canvas.rolem.RPGplayerbox;
		p.spritex = savex;
		p.spritez = savez;
		vegcell = null;
		minigamestate = 0;
	}

	// ---- the tournament (uistate 19): difficulty, round, 武斗牌, the arena (map 90)

	public void setwdhinfo() {
		int[] r = wdhrule[wdhnanduindex];
		wdhinfo = canvas.formatword("$0" + NANDU[wdhnanduindex] + "第" + (changciselectedindex + 1)
				+ "场|武斗牌：" + r[0] + "块|现有：" + getitemnum(武斗牌) + "块|奖金："
				+ r[6 + changciselectedindex] + "两", 210, 0);
	}

	/** Pays the round's 武斗牌 and loads the arena; too few says so. */
	boolean wdhStart(int round) {
		int fee = wdhrule[wdhnanduindex][0];
		if (!removeitem(武斗牌, fee)) {
			showtishi("武斗牌不足，需要" + fee + "块。");
			return false;
		}
		if (canvas.mapm.mapindex != 90) {
			wdhreturnmap = canvas.mapm.mapindex;
			wdhreturndoor = canvas.mapm.nextdoorindex;
		}
		changciselectedindex = round;
		iscommand = false;
		wdhstate = 0;
		canvas.loadGameState(3, 13);
		return true;
	}

	/**
	 * The fight calls this when a round on map 90 ends: win when every enemy of the round fell,
	 * a loss when the player did. A win pays; the result shows over the arena.
	 */
	void wdhEnd(boolean win) {
		wdhwin = win;
		wdhgold = 0;
		if (win) {
			wdhgold = wdhrule[wdhnanduindex][6 + changciselectedindex];
			gold += wdhgold;
			addtongji(武斗等级, 1);
		}
		wdhstate = 6;
		openUi(19);
	}

	/** Back to the village the player came from. */
	void wdhBack() {
		wdhstate = 0;
		iscommand = false;
		canvas.mapm.nextmapindex = (byte) wdhreturnmap;
		canvas.mapm.nextdoorindex = (byte) wdhreturndoor;
		canvas.startSwitchScrren(0, (byte) 2, 4);
	}

	void wdhUiKey() {
		switch (wdhstate) {
		case 0:
			wdhselectedindex = moveSel(wdhselectedindex, 3);
			if (okKey()) {
				wdhstate = (byte) (wdhselectedindex == 0 ? 3 : wdhselectedindex);
			} else if (backKey()) {
				closeUi();
			}
			break;
		case 1:
		case 2:
			if (okKey() || backKey()) {
				wdhstate = 0;
			}
			break;
		case 3:
			wdhnanduindex = moveSel(wdhnanduindex, 4);
			if (okKey()) {
				wdhstate = 4;
				changciselectedindex = 0;
				setwdhinfo();
			} else if (backKey()) {
				wdhstate = 0;
			}
			break;
		case 4:
			int old = changciselectedindex;
			changciselectedindex = moveSel(changciselectedindex, 5);
			if (old != changciselectedindex) {
				setwdhinfo();
			}
			if (okKey()) {
				wdhstate = 5;
			} else if (backKey()) {
				wdhstate = 3;
			}
			break;
		case 5:
			if (okKey()) {
				wdhStart(changciselectedindex);
			} else if (backKey()) {
				wdhstate = 4;
			}
			break;
		case 6:
			if (iscommand) {
				if (okKey()) {
					if (!wdhStart(changciselectedindex + 1)) {
						iscommand = false;
						wdhwin = false;
					}
				} else if (backKey()) {
					wdhBack();
				}
			} else if (okKey() || backKey()) {
				if (wdhwin && changciselectedindex < 4) {
					iscommand = true;
					commandstate = 0;
				} else {
					wdhBack();
				}
			}
			break;
		}
	}

	void drawWdhUi() {
		switch (wdhstate) {
		case 0:
			drawMgList(MGTITLE[3], MGMENU[3], wdhselectedindex, false);
			break;
		case 1:
			drawMgText(MGTITLE[3], "$0" + MGRULE[3]);
			break;
		case 2:
			drawMgText(MGTITLE[3], levelWord(3));
			break;
		case 3:
			drawMgList(MGTITLE[3], NANDU, wdhnanduindex, true);
			break;
		case 4:
		case 5:
			canvas.drawUIbackground();
			canvas.drawString(MGTITLE[3] + " " + NANDU[wdhnanduindex], 320, 4, 17, 0xffffff);
			for (int i = 0; i < 5; i++) {
				if (i == changciselectedindex) {
					canvas.drawUiFrame(0, 66, 50 + i * 55, 20);
				}
				canvas.drawString("第" + (i + 1) + "场", 145, 60 + i * 55, 17, 0x573e32);
			}
			canvas.drawUiFrame(28, 1, 33, 20);
			canvas.drawUiFrame(29, 1, 273, 20);
			canvas.drawUiFrame(27, 0, 360, 20);
			canvas.drawNo(640, 360);
			canvas.drawInfoFrame2();
			canvas.drawStringArry(wdhinfo, 385, 70, 20, 0, wdhinfo.length, 0);
			if (wdhstate == 5) {
				drawMgAsk("参加第" + (changciselectedindex + 1) + "场比武？需武斗牌"
						+ wdhrule[wdhnanduindex][0] + "块。");
			}
			break;
		case 6:
			drawMgText(MGTITLE[3], "$0第" + (changciselectedindex + 1) + "场"
					+ (wdhwin ? "胜利！得奖金" + wdhgold + "两。" : "落败，下次再来。"));
			if (iscommand) {
				canvas.drawCommandFrame();
				String[] s = canvas.formatword("$0参加第" + (changciselectedindex + 2) + "场？需武斗牌"
						+ wdhrule[wdhnanduindex][0] + "块。", 400, 0);
				canvas.drawStringArry(s, 320, 90, 17, 0, s.length, 0);
				canvas.drawUiFrame(51, 102, 160, 20);
				canvas.drawUiFrame(52, 450, 160, 20);
			}
			break;
		}
	}
}
