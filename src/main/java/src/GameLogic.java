/*
 * Holds the player's figures, bag and weapon slots, statistics and achievements, and runs the
 * in-game screens, talks, asides, missions, saving and the mini-games on top of the shared
 * GameCanvas. Control moves between game states through openUi/closeUi, startTalk, startAside and
 * canvas.startSwitchScrren, and each of these remembers the state to go back to. readData must
 * fill the item, weapon, shop, mission and achievement tables before anything indexes them, and
 * loadMiniGame must load the mini-game rules before those games run. setNewGame or loadGame then
 * fills the player's data. Screens share selection fields, the listsel/liststart results of
 * listmove, and the iscommand/commandstate pair that marks a dialog open over the current screen.
 */
package src;

/**
 * The game's rules and screens: the player's data, talks and asides, the in-game screens
 * (state 7, by uistate), missions, achievements and the mini-games.
 */
public class GameLogic implements GameData {

	/**
	 * Every state change, drawing call and access to the roles, map, camera and record store goes
	 * through this canvas.
	 */
	GameCanvas canvas;

	public GameLogic(GameCanvas canvas) {
		this.canvas = canvas;
	}

	// ==================== core: the player's data ====================

	final byte BEIBAOMAX = 30;
	/**
	 * The bag has 30 slots of two bytes each and the weapon box has 20 slots of one byte each.
	 * saveGame writes exactly these sizes into records 3 and 4, so the 30 bag slots make 60 bytes,
	 * and loadGame reads the same sizes back.
	 */
	final byte WEAPONMAX = 20;

	int gold;
	/**
	 * Life and 内力 are only kept at or under their maxima where code does it (weaponFigures,
	 * medicines), and drawPanel divides by both maxima, so the maxima must not be zero while the
	 * HUD draws.
	 */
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
		// Every slot starts at id -1 (empty). The arrays must exist at their full sizes before
		// loadGame runs, because readFully fills them in place rather than allocating them.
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
		// The bag and weapon box are rebuilt first, because the additem call below needs the empty
		// bag to exist.
		initbox();
		playerlifemax = 300;
		playerlife = playerlifemax;
		playerneilimax = 100;
		playerneili = playerneilimax;
		playerattack = 20;
		playerdefence = 5;
		playerbaoji = 5;
		gold = 100;
		// The new game starts with weapon id 0 in weapon slot 0, and playerweaponindex 0 marks
		// that slot as the one in hand.
		weaponboxdata[0][0] = 0;
		playerweaponindex = 0;
		additem(云南白药, 3);
		// Fresh arrays reset every statistic and achievement. The arrays keep the lengths that
		// readData used to size the statistic and achievement name tables.
		tongjidata = new int[24];
		chengjiudata = new boolean[30];
		canvas.istongguan = false;
	}

	public byte getPlayerWeaponName() {
		// The result is the weapon id stored in the slot in hand, or -1 if that slot is empty.
		// getAttack, weaponAttr and the role menu all key their tables by this id.
		return weaponboxdata[playerweaponindex][0];
	}

	/** The player's attack: base plus the weapon's. */
	int getAttack() {
		// Before readData has filled weapondata, only the base attack counts. With base 20 and a
		// weapon whose attack is 35, the result is 55.
		int a = playerattack;
		if (weapondata != null && getPlayerWeaponName() >= 0) {
			a += weapondata[getPlayerWeaponName()][0];
		}
		return a;
	}

	/** The value of attribute k (W攻 .. W内力无限) of the weapon in hand, 0 when it has none. */
	int weaponAttr(int k) {
		// weaponattr[w] is a flat list of pairs {attribute, value, attribute, value, ...}. For
		// example, with {W防, 5, W暴, 3}, weaponAttr(W暴) checks indexes 0 and 2 and returns 3. An
		// empty hand (w < 0) or a missing table gives 0.
		byte w = getPlayerWeaponName();
		for (int i = 0; weaponattr != null && w >= 0 && i < weaponattr[w].length; i += 2) {
			if (weaponattr[w][i] == k) {
				return weaponattr[w][i + 1];
			}
		}
		return 0;
	}

	/** Adds (sign 1) or takes back (-1) the 防 暴 生命 内力 of the weapon in hand. */
	void weaponFigures(int sign) {
		// Equipping calls this with -1 before playerweaponindex changes and with 1 after, so the
		// old weapon's bonuses come off before the new ones go on. The current life and 内力 are
		// only lowered to fit a smaller maximum, never raised. For example, lifemax 350 with a 生命
		// 50 weapon drops to 300 on unequip, and life 340 drops to 300.
		playerdefence += sign * weaponAttr(W防);
		playerbaoji += sign * weaponAttr(W暴);
		playerlifemax += sign * weaponAttr(W生命);
		playerneilimax += sign * weaponAttr(W内力);
		playerlife = (short) Math.min(playerlife, playerlifemax);
		playerneili = (short) Math.min(playerneili, playerneilimax);
	}

	/** Puts count of an item in the bag; false, putting none, when no slot is free or the stack would pass 99. */
	boolean additem(int id, int count) {
		// The scan runs from the last slot down. A stack of the same id is topped up at once.
		// Otherwise free ends up holding the lowest-numbered empty slot the scan passed. Adding 3
		// to a stack of 97 gives 100, which is over 99, so nothing is added and the call returns
		// false.
		int free = -1;
		for (int i = BEIBAOMAX - 1; i >= 0; i--) {
			if (itemboxdata[i][0] == id) {
				if (itemboxdata[i][1] + count > 99) {
					return false;
				}
				itemboxdata[i][1] += count;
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
		// Only the first slot holding the id is read. additem always tops up an existing stack
		// instead of opening a second one, which keeps one stack per id.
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
			// A slot holding fewer than count is passed over rather than partly emptied. A slot
			// emptied to 0 gets id -1 back, so additem can reuse it.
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
		// Each call adds one frame to the play-time statistic. tongjitext later turns that count
		// into hours, minutes and seconds.
		tongjidata[游戏时间]++;
	}

	// ==================== core: tishi (a message box) ====================

	boolean isshowtishi;
	String[] tishiword;

	/** Shows a message over the current screen until a tap or OK. */
	void showtishi(String word) {
		// The message is wrapped at 360 pixels wide, and drawtishi sizes its box from the number
		// of wrapped rows.
		tishiword = canvas.formatword(word, 360, 0);
		isshowtishi = true;
		canvas.setTouchScreenState();
	}

	public void drawtishi() {
		if (isshowtishi) {
			// The outer box is 380 wide and 30 + rows × FONTH_CHT high, with the light inner box
			// inset by 3 pixels on each side. A two-row message therefore takes 30 + 2 ×
			// FONTH_CHT.
			canvas.fillRect(0x573e32, 130, 110, 380, 30 + tishiword.length * FONTH_CHT);
			canvas.fillRect(0xddcc89, 133, 113, 374, 24 + tishiword.length * FONTH_CHT);
			canvas.drawTishiFrame();
			canvas.drawStringArry(tishiword, 320, 125, HT, 0, tishiword.length, 0);
		}
	}

	public void tishiKeyProcess() {
		// Any of OK, cancel, fire or key 5 closes the box. tishiword is cleared with the flag, so
		// drawtishi relies on isshowtishi being false whenever the words are gone.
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
		// The current play state is saved before switching to GAMESTATE_UI so closeUi can return
		// to it. A dialog left open by an earlier screen is cleared here.
		uireturnstate = canvas.gamestate;
		uistate = (byte) state;
		iscommand = false;
		commandindex = 0;
		canvas.changeGameState(GAMESTATE_UI);
	}

	/** Closes the screen and returns to the play state it opened over. */
	void closeUi() {
		iscommand = false;
		// Only the dialog flag is reset. uistate and the screen's selections stay as they were,
		// ready for the next openUi.
		canvas.changeGameState(uireturnstate);
	}

	/**
	 * The top-bar icons in play: KeyCancel the system menu, GAME_KEY_1 the weapons, GAME_KEY_0
	 * the bag, GAME_KEY_3 the mission log, KeyOK the minimap. True when one was pressed.
	 */
	boolean topBarKeyProcess() {
		// The keys are tested in a fixed order, so only the first one pressed acts. The weapon and
		// bag keys open the same role menu (uistate 1) with its tab set in advance. The minimap
		// key changes the game state directly instead of opening a screen.
		if (Control.IsKeyDown(KeyCancel)) {
			systemmenustate = 0;
			systemmenuselectedindex = 0;
			openUi(0);
		} else if (Control.IsKeyDown(GAME_KEY_1)) {
			rolemenuselectedindex = 1;
			openUi(1);
		} else if (Control.IsKeyDown(GAME_KEY_0)) {
			rolemenuselectedindex = 2;
			openUi(1);
		} else if (Control.IsKeyDown(GAME_KEY_3)) {
			missionlableselectedindex = 0;
			openUi(4);
		} else if (Control.IsKeyDown(KeyOK)) {
			canvas.changeGameState(GAMESTATE_MINIMAP);
		} else {
			return false;
		}
		return true;
	}

	public void drawUi() {
		// The mini-game entry screens and the tournament (uistates 5, 10, 11 and 19) have their
		// own drawing. Every other uistate uses drawScreenUi.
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
		// The mini-game entry screens have no per-frame work. Every other screen goes through
		// screenUiProcess, which is also where a screen's first initUi happens.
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
		// Key handling splits by uistate the same way as drawUi does.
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

	// ==================== talk, aside, talk key ====================

	int asidecounter = -1;
	/**
	 * asidecounter is -1 while no aside runs, and drawaside then only clears the screen.
	 */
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
		// The whole file is read on each call. Header lines start with the word T or A, and the
		// lines after a matching header, up to the next header, form the result. head receives the
		// header's words and must be at least as long as the header. Given the lines "T 5 17"
		// followed by two body lines, id 5 returns those two lines and head gets {"T", "5", "17"}.
		// If no header matches, the result is null.
		java.util.Vector all = MapManager.readLines("/data/talk.data");
		java.util.Vector out = null;
		for (int i = 0; i < all.size(); i++) {
			String l = (String) all.elementAt(i);
			String[] p = l.split("\\s+");
			if (p[0].equals("T") || p[0].equals("A")) {
				// A second header after a match ends the block. Headers that come before the match
				// are just skipped.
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
		// The third word of the talk header is the uistate to open after the last line, where -1
		// means none.
		talkui = Integer.parseInt(head[2]);
		talkspeaker = new String[v.size()];
		talkline = new String[v.size()][];
		for (int i = 0; i < talkline.length; i++) {
			String l = (String) v.elementAt(i);
			// Each body line is a speaker name, one space, then the spoken text. The split is made
			// at the first space, so a speaker's name cannot contain one.
			int sp = l.indexOf(' ');
			talkspeaker[i] = l.substring(0, sp);
			// Each line is wrapped at 560 pixels. drawTalk types it over at most 3 rows.
			talkline[i] = canvas.formatword(l.substring(sp + 1).trim(), 560, 1);
		}
		talkindex = 0;
		talktyped = 0;
		// The state to return to is saved before the switch. Otherwise it would record
		// GAMESTATE_TALK itself.
		talkreturnstate = canvas.gamestate;
		canvas.changeGameState(GAMESTATE_TALK);
	}

	/** Opens the aside (state 11) asideid; during a load (state 5) it shows on the loading screen. */
	void startAside(int asideid) {
		// An aside header has only two words (tag and id), so a two-element array is enough for
		// head.
		java.util.Vector v = readTalk("A", asideid, new String[2]);
		if (v == null) {
			return;
		}
		asideline = new String[v.size()];
		v.copyInto(asideline);
		asidecounter = 0;
		asidereturnstate = canvas.gamestate;
		// While loading, the game state stays GAMESTATE_LOADING. endAside later leaves the state
		// alone because it only switches back from GAMESTATE_ASIDE.
		if (canvas.gamestate != GAMESTATE_LOADING) {
			canvas.changeGameState(GAMESTATE_ASIDE);
		}
	}

	public void drawTalk() {
		canvas.fillRect(0x573e32, 10, 236, 620, 118);
		canvas.fillRect(0xddcc89, 13, 239, 614, 112);
		canvas.drawcolorstring(talkspeaker[talkindex], 26, 244, LT, 0xffe14a, 0x3a1f00);
		// The line is typed out talktyped characters at a time over up to 3 rows.
		canvas.drawStringArryTyping(talkline[talkindex], 30, 272, LT, 0, 3, 0, (byte) talktyped);
		// The down arrow appears only once every character of the line is shown, which is when a
		// key press will move to the next line.
		if (talktyped >= linelength()) {
			canvas.drawjiantou(canvas.DIRB, 600, 326, LT);
		}
	}

	int linelength() {
		// The length is the total of getStringLength over the line's wrapped rows. This is the
		// count that talktyped must reach for the line to be complete.
		int n = 0;
		for (int i = 0; i < talkline[talkindex].length; i++) {
			n += canvas.getStringLength(talkline[talkindex][i]);
		}
		return n;
	}

	public void talkProcess() {
		// Each call types two more characters. The count stops at 127 because drawTalk passes it
		// as a byte. A line of length 40 is complete after 20 calls.
		talktyped = Math.min(127, talktyped + 2);
	}

	/** A tap or OK shows the whole line, then goes on; after the last line the scene comes back
	 * and the screen the talk leads to opens. */
	public void talkKeyProcess() {
		if (Control.IsKeyDown(KeyOK | KeyFire)) {
			if (talktyped < linelength()) {
				// The first press during typing jumps talktyped to its cap, so the whole line
				// shows at once.
				talktyped = 127;
			} else if (++talkindex < talkline.length) {
				talktyped = 0;
			} else {
				// The scene's state is restored before openUi, so the screen the talk leads to
				// records the scene, not the talk, as the place to return to.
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
		// Each aside line gets 16 counts. Lines appear one by one, and the newest fades in with
		// phase counter % 16. Once every line is out, the phase is -1 and nothing fades. The text
		// block starts at 180 − lines × 13 so it stays centred. With 3 lines, they appear at
		// counts 0, 16 and 32, the fading stops at 48, and the aside ends when the count passes
		// 78.
		canvas.fillRect(0, 0, 0, WIDTH, HEIGHT);
		if (asidecounter < 0) {
			return;
		}
		int n = Math.min(asideline.length, asidecounter / 16 + 1);
		canvas.drawStringArryFadeLast(asideline, 320, 180 - asideline.length * 13, HT, 0, n,
				asidecounter < asideline.length * 16 ? asidecounter % 16 : -1);
		if (++asidecounter > asideline.length * 16 + 30) {
			endAside();
		}
	}

	void endAside() {
		// The state is only switched back when the aside was shown as its own state. An aside that
		// ran on the loading screen leaves the loading state as it was.
		asidecounter = -1;
		asideline = null;
		if (canvas.gamestate == GAMESTATE_ASIDE) {
			canvas.changeGameState(asidereturnstate);
		}
	}

	public void asideKeyProcess() {
		// Any of these keys skips the whole aside at once.
		if (Control.IsKeyDown(GAME_KEY_0 | KeyOK | KeyCancel | KeyFire)) {
			endAside();
		}
	}

	/** The talk key shows over the NPC in reach (in a fight over the player). */
	public void showKey() {
		// The key is found again on each call and starts hidden. In a fight it floats 70 pixels
		// above the player's drawn point (spritez − spritey). In a village it sits 30 pixels right
		// of and 30 pixels above the foot point of the NPC in reach.
		isshowKey = false;
		if (canvas.gamestate == GAMESTATE_FIGHT) {
			Sprite p = canvas.rolem.playerbox;
			if (p != null && canvas.rolem.getFightTalkNpc() >= 0) {
				isshowKey = true;
				keyx = p.spritex;
				keyy = p.spritez - p.spritey - 70;
			}
		} else if (canvas.gamestate == GAMESTATE_VILLAGE) {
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
			// The frame index publiccounter / 3 % 2 × 2 gives 0, 0, 0, 2, 2, 2, and so on, so the
			// key's animation swaps between actions 0 and 2 every three counter ticks.
			canvas.drawFrame(canvas.chumoimage, canvas.chumomodules, canvas.chumoframes,
					canvas.chumoactions[0][canvas.publiccounter / 3 % 2 * 2], keyx, keyy, LT);
		}
	}

	/** Whether the screen point x, y is on the talk key drawn. */
	public boolean checktalkKey(int x, int y) {
		// The screen point is moved into map space by adding the camera's position (shake
		// included), then made relative to the key. For example, with the camera at x 100, a tap
		// at x 250 and keyx 340, the result is x = 10, which is inside the −30 to 30 horizontal
		// range.
		x += canvas.camera.getX() - keyx;
		y += canvas.camera.getY() - keyy;
		return x > -30 && x < 30 && y > -40 && y < 6;
	}

	/** Every 1200 frames of play the mysterious merchant comes to the market for 600 frames. */
	public void shenmishangProcess() {
		// The arrival counter only runs while the merchant is away. When he arrives, every entry
		// of every loaded shop row is reset to that row's shoplimit, not just the merchant's.
		// Shops with no row in shop.data stay null and are skipped.
		if (shenmishangtime > 0) {
			shenmishangtime--;
		} else if (++shenmishangcounter >= 1200) {
			shenmishangcounter = 0;
			shenmishangtime = 600;
			for (int u = 0; u < 24; u++) {
				for (int j = 0; shopdata[u] != null && j < shopdata[u].length; j++) {
					shopdata[u][j][1] = shoplimit[u];
				}
			}
			canvas.setShenmiWord("神秘商人来到了清河市集，只停留片刻！");
		}
	}

	// ==================== fight HUD ====================

	/** The life the bar shows; it runs down to playerlife after a hit, leaving a white trail. */
	int panellife;

	public void initPanel() {
		// −1 is below any life value, so the next drawPanel call snaps the bar to the current life
		// instead of animating down from an old value.
		panellife = -1;
	}

	/** Life and 内力 bars, gold, the combo counter and the boss's life. */
	public void drawPanel(Sprite player) {
		// The trail rises at once when life goes up, and falls by a quarter of the gap (at least
		// 1) on each draw. Going from 300 to 200, the gap of 100 gives 275, then 256, then 242,
		// and so on until it reaches 200.
		if (panellife < playerlife) {
			panellife = playerlife;
		} else if (panellife > playerlife) {
			panellife -= Math.max(1, (panellife - playerlife) / 4);
		}
		canvas.fillRect(0x573e32, 6, 6, 214, 66);
		canvas.fillRect(0x300000, 12, 12, 202, 12);
		// The white bar at panellife is drawn under the red bar at playerlife, so the lost life
		// shows as white until the trail catches up.
		canvas.fillRect(0xffffff, 12, 12, 202 * panellife / playerlifemax, 12);
		canvas.fillRect(0xd02020, 12, 12, 202 * playerlife / playerlifemax, 12);
		canvas.fillRect(0x000030, 12, 28, 202, 8);
		canvas.fillRect(0x3070f0, 12, 28, 202 * playerneili / playerneilimax, 8);
		canvas.drawString("金", 12, 40, LT, 0xffd040);
		canvas.drawnum(GameCanvas.NUM_GOLD, gold, 40, 44, LT);
		RoleManager r = canvas.rolem;
		// The combo count shows from 2 hits up. Its digits are drawn right-aligned, 20 pixels
		// apart, ending at x 560, with each character minus '0' used as the frame index. The label
		// after it blinks between actions 0 and 2 every 2 ticks.
		if (r.batternum > 1) {
			String s = Integer.toString(r.batternum);
			for (int i = 0; i < s.length(); i++) {
				canvas.drawFrame(canvas.batterNumImages, canvas.batterNummodules, canvas.batterNumframes,
						s.charAt(i) - '0', 560 - s.length() * 20 + i * 20, 100, LT);
			}
			canvas.drawFrame(canvas.batterNumImages, canvas.batterNummodules, canvas.batterNumframes,
					canvas.batterNumactions[0][canvas.publiccounter / 2 % 2 * 2], 564, 100, LT);
		}
		if (r.boss != null) {
			// The boss bar is scaled from the boss's current life (boxval) against its full life
			// (rstat). For example, a bar 200 wide with 150 of 600 life left draws 50 wide.
			int w = BOSSLIFEW * r.boxval[r.boss.spriteboxindex] / r.rstat[r.boss.spritename][RoleManager.LIFE];
			canvas.drawString(r.rname[r.boss.spritename], 144, 74, RT, 0xffffff);
			canvas.fillRect(0x300000, 150, 80, BOSSLIFEW, BOSSLEFEH);
			canvas.fillRect(0xe08020, 150, 80, w, BOSSLEFEH);
		}
	}

	// ==================== screens, missions, achievements, save ====================

	int systemmenuselectedindex;
	byte systemmenustate;
	int rolemenuselectedindex;
	int weaponselectedindex, weaponstartindex;
	int beibaoselectedindex, beibaostartindex;
	int qitaselectedindex;
	int shoptypeselectedindex, shopselectedindex, shopstartindex;
	int saleshopselectedindex, saleshopstartindex;
	/**
	 * This points at the same rows as shopdata[uistate], so buying lowers the stock the shop keeps
	 * for later visits.
	 */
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

	/** Items by id (data/item.data): name, description, price, life a medicine heals. */
	String[] itemname, itemdesc;
	int[] itemprice;
	short[] itemheal;
	/** Weapons by id (data/weapon.data); weapondata[id] = {attack, quality, price, manual, gold}. */
	String[] weaponname, weapondesc, attrname, qualityname;
	int[][] weaponattr;
	byte[][] weaponrecipe;
	/** Shop stock by the uistate that shows it, {item, pieces left (-1 no end)}, padded with -1 to at least 5 entries. */
	byte[][][] shopdata = new byte[24][][];
	/** Pieces of each item a shop has each time the mysterious merchant comes (-1 no end). */
	byte[] shoplimit = new byte[24];
	/** Missions (data/mission.data): {kind, type, target, count, giver, gold, item, itemcount, map, x, y}. */
	short[][] missiondata;
	String[] missionname, missiondesc;
	/** 0 not taken, 1 under way, 2 done. */
	byte[] missionstate;
	short[] missionprogress;
	int[] missionlist = new int[8];
	String[] chengjiuname, chengjiudesc, tongjiname;
	int[][] chengjiucond = new int[30][];
	/** Achievements earned and not yet shown. */
	byte[] chengjiuqueue = new byte[30];
	int chengjiuqueuelen, chengjiushowtime;
	/** Text of the selected entry, formatted for the info box. */
	String[] info, missioninfo;
	String commandword, choiceword;
	String[] choicelist = { "是", "否" };
	/**
	 * buynum is the quantity in the count dialogs. offermission is the mission uistate 17 offers.
	 * forgetime counts forging calls. lastnpc is the NPC last talked to, as recorded by
	 * checkmission type 4.
	 */
	int buynum, offermission = -1, forgetime, lastnpc = -1;
	/**
	 * uiparent gives one level of return for goUi/backUi. lastui is the uistate initUi last set
	 * up; while uistate differs from it, screenUiProcess sets up the new screen and the key and
	 * draw methods wait. previewweapon is the weapon whose art the player sprite holds for the
	 * preview.
	 */
	byte uiparent = -1, lastui = -1, previewweapon = -1;
	short[] weaponiconmodules;
	javax.microedition.lcdui.Image[] weaponiconimages;
	final int UIOK = KeyOK | KeyFire;
	final String[] systemlist = { "继续游戏", "保存游戏", "游戏设置", "游戏帮助", "返回主菜单" };
	final String[] qitalist = { "成就", "统计", "剑谱", "任务", "保存游戏" };
	/**
	 * The five 其他 entries lead to these uistates in order: achievements 20, statistics 21, manual
	 * screen 18, missions 4 and saving 8.
	 */
	final byte[] qitaui = { 20, 21, 18, 4, 8 };
	/**
	 * This maps a weapon's quality to the $ colour mark put in front of its name.
	 */
	final byte[] qualitycolor = { 7, 1, 2, 3, 4, 5 };

	/** The numbers of "1 2:3 4" as {1, 2, 3, 4}. */
	int[] nums(String s) {
		// Spaces and colons both separate numbers. An empty or blank string gives a zero-length
		// array instead of failing on an empty word. For example, "3 1:5 2:10" gives {3, 1, 5, 2,
		// 10}.
		String[] p = s.trim().split("[ :]+");
		int[] n = new int[s.trim().length() == 0 ? 0 : p.length];
		for (int i = 0; i < n.length; i++) {
			n[i] = Integer.parseInt(p[i]);
		}
		return n;
	}

	byte[] bytes(int[] n) {
		// Each value is narrowed to a byte, so only values from −128 to 127 keep their meaning.
		byte[] b = new byte[n.length];
		for (int i = 0; i < n.length; i++) {
			b[i] = (byte) n[i];
		}
		return b;
	}

	public void readData() {
		// Item lines are "id|name|price|heal|description". The tables are sized by the line count,
		// so every id must be below the number of lines.
		String[] l = Util.readLines("/data/item.data");
		itemname = new String[l.length];
		itemdesc = new String[l.length];
		itemprice = new int[l.length];
		itemheal = new short[l.length];
		for (int i = 0; i < l.length; i++) {
			String[] f = l[i].split("\\|");
			int id = Integer.parseInt(f[0]);
			itemname[id] = f[1];
			itemprice[id] = Integer.parseInt(f[2]);
			itemheal[id] = (short) Integer.parseInt(f[3]);
			itemdesc[id] = f[4];
		}
		l = Util.readLines("/data/weapon.data");
		attrname = l[0].split("\\|");
		qualityname = l[1].split("\\|");
		duanzaolist = bytes(nums(l[2]));
		int n = l.length - 3;
		weaponname = new String[n];
		weapondesc = new String[n];
		weapondata = new short[n][];
		weaponattr = new int[n][];
		weaponrecipe = new byte[n][];
		for (int i = 0; i < n; i++) {
			String[] f = l[i + 3].split("\\|");
			int id = Integer.parseInt(f[0]);
			weaponname[id] = f[1];
			// Of the fields, 2, 3, 4, 6 and 7 are packed as {attack, quality, price, manual item,
			// forge gold}. Field 5 holds the attribute pairs and field 8 the recipe pairs {item,
			// count}.
			weapondata[id] = new short[] { (short) Integer.parseInt(f[2]),
					(short) Integer.parseInt(f[3]), (short) Integer.parseInt(f[4]),
					(short) Integer.parseInt(f[6]), (short) Integer.parseInt(f[7]) };
			weaponattr[id] = nums(f[5]);
			weaponrecipe[id] = bytes(nums(f[8]));
			weapondesc[id] = f[9];
		}
		// Shop lines are "uistate|item ids|limit". Without a limit the stock is −1, meaning no
		// end. Rows are padded with id −1 to at least 5 because drawBox always shows 5 rows, and
		// every entry starts with the full limit.
		l = Util.readLines("/data/shop.data");
		for (int i = 0; i < l.length; i++) {
			String[] f = l[i].split("\\|");
			int[] ids = nums(f[1]);
			int u = Integer.parseInt(f[0]);
			shoplimit[u] = (byte) (f.length > 2 ? Integer.parseInt(f[2]) : -1);
			byte[][] box = new byte[Math.max(5, ids.length)][];
			for (int j = 0; j < box.length; j++) {
				box[j] = new byte[] { (byte) (j < ids.length ? ids[j] : -1), shoplimit[u] };
			}
			shopdata[u] = box;
		}
		l = Util.readLines("/data/mission.data");
		missiondata = new short[l.length][];
		missionname = new String[l.length];
		missiondesc = new String[l.length];
		missionstate = new byte[l.length];
		missionprogress = new short[l.length];
		for (int i = 0; i < l.length; i++) {
			String[] f = l[i].split("\\|");
			// Fields 1 and 3 are joined into one list of numbers, in the order the missiondata
			// comment gives. Field 2 is the name and field 4 the description.
			int[] m = nums(f[1] + " " + f[3]);
			missiondata[i] = new short[m.length];
			for (int j = 0; j < m.length; j++) {
				missiondata[i][j] = (short) m[j];
			}
			missionname[i] = f[2];
			missiondesc[i] = f[4];
		}
		// missionstate is all zeros at this point, so this starts the first main mission. If the
		// file has no main mission, the game is marked as completed at once.
		nextmainmission();
		// Rows tagged T name a statistic. Every other row names an achievement and gives its
		// condition as {value code, target} for chengjiuProcess.
		l = Util.readLines("/data/chengjiu.data");
		chengjiuname = new String[chengjiudata.length];
		chengjiudesc = new String[chengjiudata.length];
		tongjiname = new String[tongjidata.length];
		for (int i = 0; i < l.length; i++) {
			String[] f = l[i].split("\\|");
			int id = Integer.parseInt(f[1]);
			if (f[0].equals("T")) {
				tongjiname[id] = f[2];
			} else {
				chengjiuname[id] = f[2];
				chengjiucond[id] = nums(f[3]);
				chengjiudesc[id] = f[4];
			}
		}
	}

	public void initweaponicon() {
		// readActData leaves its results in Util's shared fields, so the module table is taken
		// before clearActdata wipes them.
		Util.readActData("/data/weaponicon.data");
		weaponiconmodules = Util.modules;
		Util.clearActdata();
		weaponiconimages = new javax.microedition.lcdui.Image[] { Util
				.createImage1("/role/weaponicon.png") };
	}

	/** Back in play after the weapon preview: the player's art is the weapon in hand again. */
	public void clearWeaponImages() {
		// The art is rebuilt only when the preview swapped in a different weapon than the one in
		// hand.
		if (previewweapon >= 0 && previewweapon != getPlayerWeaponName()) {
			canvas.rolem.createWeaponImages(getPlayerWeaponName());
			canvas.rolem.setWeaponImages();
		}
		previewweapon = -1;
	}

	/**
	 * Writes the 7 records: place, player, bag, weapons, missions, state + statistics,
	 * achievements + opened chests + village events seen + opened fight chests.
	 */
	void saveGame() {
		// Records 1 to 7 are each built in a fresh stream and written with setRecord under their
		// number. loadGame must read them back in the same field order. If an exception occurs,
		// the rest is skipped, but the store is still closed.
		canvas.rms.openRMS();
		canvas.newRMS();
		try {
			for (int r = 1; r <= 7; r++) {
				java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
				java.io.DataOutputStream o = new java.io.DataOutputStream(b);
				switch (r) {
				case 1:
					// Saving is done from a screen opened over play, so uireturnstate says whether
					// the village or the fight sprite holds the player's position.
					Sprite p = uireturnstate == GAMESTATE_VILLAGE ? canvas.rolem.RPGplayerbox
							: canvas.rolem.playerbox;
					// The current map index is written here, and loadGame puts it back as the next
					// map to load.
					o.writeByte(canvas.mapm.mapindex);
					o.writeByte(canvas.mapm.nextdoorindex);
					o.writeBoolean(p != null);
					if (p != null) {
						o.writeShort(p.spritex);
						o.writeShort(p.spritey);
						o.writeShort(p.spritez);
					}
					break;
				case 2:
					// Record 2 is 7 shorts, then the gold int, then the slot byte: 19 bytes in
					// all.
					short[] s = { playerlife, playerlifemax, playerneili, playerneilimax,
							playerattack, playerdefence, playerbaoji };
					for (int i = 0; i < s.length; i++) {
						o.writeShort(s[i]);
					}
					o.writeInt(gold);
					o.writeByte(playerweaponindex);
					break;
				case 3:
					for (int i = 0; i < BEIBAOMAX; i++) {
						o.write(itemboxdata[i]);
					}
					break;
				case 4:
					for (int i = 0; i < WEAPONMAX; i++) {
						o.write(weaponboxdata[i]);
					}
					break;
				case 5:
					o.write(missionstate);
					for (int i = 0; i < missionprogress.length; i++) {
						o.writeShort(missionprogress[i]);
					}
					break;
				case 6:
					// The play state goes first in record 6 because loadGame reads it before
					// record 1, to pick which sprite gets the saved position.
					o.writeByte(uireturnstate);
					for (int i = 0; i < tongjidata.length; i++) {
						o.writeInt(tongjidata[i]);
					}
					break;
				case 7:
					for (int i = 0; i < chengjiudata.length; i++) {
						o.writeBoolean(chengjiudata[i]);
					}
					// These byte arrays are written at their current lengths. loadGame reads them
					// back into arrays that must already have the same lengths.
					o.write(canvas.rolem.chestopened);
					o.write(canvas.mapm.rpgeventdone);
					for (int i = 0; i < canvas.rolem.fightchestopened.length; i++) {
						o.writeInt(canvas.rolem.fightchestopened[i]);
					}
					break;
				}
				canvas.setRecord(b.toByteArray(), r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.rms.closeRMS();
	}

	/** Reads what saveGame wrote (rows 10 and 11, before the map loads). */
	public void loadGame() {
		// Record 6 is read first so the position in record 1 goes to the sprite of the saved
		// state. All the arrays filled by readFully (bag, weapons, missions, chests, events) must
		// already exist at their saved sizes, so initbox and readData come before this.
		canvas.rms.openRMS();
		try {
			byte state = canvas.getRecord(6)[0];
			for (int r = 1; r <= 7; r++) {
				java.io.DataInputStream in = new java.io.DataInputStream(
						new java.io.ByteArrayInputStream(canvas.getRecord(r)));
				switch (r) {
				case 1:
					canvas.mapm.nextmapindex = in.readByte();
					canvas.mapm.nextdoorindex = in.readByte();
					Sprite p = state == GAMESTATE_VILLAGE ? canvas.rolem.RPGplayerbox : canvas.rolem.playerbox;
					if (in.readBoolean() && p != null) {
						p.setposition(in.readShort(), in.readShort(), in.readShort());
					}
					break;
				case 2:
					playerlife = in.readShort();
					playerlifemax = in.readShort();
					playerneili = in.readShort();
					playerneilimax = in.readShort();
					playerattack = in.readShort();
					playerdefence = in.readShort();
					playerbaoji = in.readShort();
					gold = in.readInt();
					playerweaponindex = in.readByte();
					break;
				case 3:
					for (int i = 0; i < BEIBAOMAX; i++) {
						in.readFully(itemboxdata[i]);
					}
					break;
				case 4:
					for (int i = 0; i < WEAPONMAX; i++) {
						in.readFully(weaponboxdata[i]);
					}
					break;
				case 5:
					in.readFully(missionstate);
					for (int i = 0; i < missionprogress.length; i++) {
						missionprogress[i] = in.readShort();
					}
					break;
				case 6:
					// The state byte is skipped here because it was already read before the loop.
					in.readByte();
					for (int i = 0; i < tongjidata.length; i++) {
						tongjidata[i] = in.readInt();
					}
					break;
				case 7:
					for (int i = 0; i < chengjiudata.length; i++) {
						chengjiudata[i] = in.readBoolean();
					}
					in.readFully(canvas.rolem.chestopened);
					in.readFully(canvas.mapm.rpgeventdone);
					for (int i = 0; i < canvas.rolem.fightchestopened.length; i++) {
						canvas.rolem.fightchestopened[i] = in.readInt();
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.rms.closeRMS();
	}

	public void setIteminfo(byte id) {
		// An empty slot shows 空. Otherwise the box shows the name, description, price and the
		// count the bag holds now.
		if (id < 0) {
			info = canvas.formatword("$0空", 220, 0);
		} else {
			info = canvas.formatword("$4" + itemname[id] + "|$0" + itemdesc[id] + "|价格："
					+ itemprice[id] + "  持有：" + getitemnum(id), 220, 0);
		}
	}

	/** The attack, attributes and price of weapon id. */
	String weapontext(byte id) {
		// The name is coloured by quality, followed by each attribute pair as name+value and then
		// the buy price. For example, the pair {2, 5} adds attrname[2] + "+5 ".
		StringBuffer s = new StringBuffer("$" + qualitycolor[weapondata[id][1]]);
		s.append(weaponname[id]).append("（").append(qualityname[weapondata[id][1]])
				.append("）|$0");
		for (int i = 0; i < weaponattr[id].length; i += 2) {
			s.append(attrname[weaponattr[id][i]]).append("+").append(weaponattr[id][i + 1])
					.append(" ");
		}
		return s.append("|价格：").append(weapondata[id][2]).toString();
	}

	public void setWeaponinfo(byte id) {
		info = canvas.formatword(id < 0 ? "$0空" : weapontext(id) + "|$0" + weapondesc[id],
				220, 0);
	}

	/** The forge view of weapon id: the recipe against what the bag holds. */
	public void setDuanzaoinfo(byte id) {
		// Each requirement is coloured $1 when met and $5 when not. The manual (weapondata[id][3],
		// −1 for none) must be in the bag, each recipe pair shows held/needed, and the gold comes
		// last. For example, a pair {7, 3} with 1 held shows in $5 as name1/3.
		StringBuffer s = new StringBuffer("$" + qualitycolor[weapondata[id][1]]);
		s.append(weaponname[id]).append(" 攻击").append(weapondata[id][0]).append(" $0");
		if (weapondata[id][3] >= 0) {
			s.append(getitemnum(weapondata[id][3]) > 0 ? "$1" : "$5").append(
					itemname[weapondata[id][3]]).append(" ");
		}
		for (int i = 0; i < weaponrecipe[id].length; i += 2) {
			int m = weaponrecipe[id][i];
			s.append(getitemnum(m) >= weaponrecipe[id][i + 1] ? "$1" : "$5").append(itemname[m])
					.append(getitemnum(m)).append("/").append(weaponrecipe[id][i + 1]).append(" ");
		}
		s.append(gold >= weapondata[id][4] ? "$1" : "$5").append("金").append(weapondata[id][4]);
		info = canvas.formatword(s.toString(), 500, 0);
	}

	public void setChengjiuinfo(int index) {
		info = canvas.formatword("$4" + chengjiuname[index] + "|$0" + chengjiudesc[index] + "|"
				+ (chengjiudata[index] ? "$1已达成" : "$0未达成"), 220, 0);
	}

	public void setTongjiinfo(int index) {
		info = canvas.formatword("$4" + tongjiname[index] + "|$0" + tongjitext(index), 220, 0);
	}

	String tongjitext(int index) {
		// Play time is stored as frames and shown as if each frame were 80 ms. For example, 45000
		// frames × 80 / 1000 gives 3600 seconds, which shows as 1时0分0秒.
		int v = tongjidata[index];
		if (index == 游戏时间) {
			v = v * 80 / 1000;
			return v / 3600 + "时" + v / 60 % 60 + "分" + v % 60 + "秒";
		}
		return Integer.toString(v);
	}

	/** The missions of the selected tab: the main one under way, or the side ones. */
	public void setmissionlist() {
		// Tab 0 lists missions of kind 1 and tab 1 lists kind 2, only those under way, and at most
		// 8 (the length of missionlist). A selection past the new list's end goes back to 0.
		mlistshownum = 0;
		for (int i = 0; i < missiondata.length && mlistshownum < missionlist.length; i++) {
			if (missionstate[i] == 1 && missiondata[i][0] == missionlableselectedindex + 1) {
				missionlist[mlistshownum++] = i;
			}
		}
		if (missionselectedindex >= mlistshownum) {
			missionselectedindex = 0;
		}
	}

	public void showmission() {
		// With no mission listed, a fixed message shows. The main tab wraps at 500 pixels for its
		// wide frame, and the side tab wraps at 220 for the side panel.
		if (missionselectedindex >= mlistshownum) {
			missioninfo = canvas.formatword("$0没有进行中的任务。", 500, 0);
			return;
		}
		int i = missionlist[missionselectedindex];
		short[] m = missiondata[i];
		missioninfo = canvas.formatword("$4" + missionname[i] + "|$0" + missiondesc[i] + "|进度："
				+ progress(i) + "|奖励：" + m[5] + "金" + (m[7] > 0 ? " " + itemname[m[6]] + "×"
				+ m[7] : ""), missionlableselectedindex == 0 ? 500 : 220, 0);
	}

	String progress(int i) {
		// Type 1 counts kills, and type 2 reads the bag live, so selling the items lowers the
		// shown progress. Every other type shows 0/1 or 1/1.
		short[] m = missiondata[i];
		switch (m[1]) {
		case 1:
			return missionprogress[i] + "/" + m[3];
		case 2:
			return getitemnum(m[2]) + "/" + m[3];
		}
		return missionprogress[i] + "/1";
	}

	boolean goal(int i) {
		// goal uses the same counts as progress. For type 2, the items only need to be in the bag,
		// and checkmission takes them when the mission is completed.
		short[] m = missiondata[i];
		switch (m[1]) {
		case 1:
			return missionprogress[i] >= m[3];
		case 2:
			return getitemnum(m[2]) >= m[3];
		}
		return missionprogress[i] > 0;
	}

	/** Starts the first main mission not yet done; with none left the game is through, to the ending music. */
	void nextmainmission() {
		// Main missions run one at a time, in file order. A main mission already done is passed
		// over.
		for (int i = 0; i < missiondata.length; i++) {
			if (missiondata[i][0] == 主线任务 && missionstate[i] < 2) {
				missionstate[i] = 1;
				return;
			}
		}
		canvas.istongguan = true;
		canvas.createMusic(5);
		canvas.sound.playMusic();
	}

	/**
	 * Mission progress: type 1 beat an enemy of kind value, 2 got item value, 3 arrived at map
	 * value (kind 0 fight, 1 village), 4 talked to NPC value. A goal reached pays the reward.
	 */
	public void checkmission(int type, byte kind, int value) {
		// The NPC is recorded before the loop so that initUi case 17 offers that NPC's side
		// missions.
		if (type == 4) {
			lastnpc = value;
		}
		for (int i = 0; i < missiondata.length; i++) {
			short[] m = missiondata[i];
			if (missionstate[i] != 1 || m[1] != type) {
				continue;
			}
			// Types 1 and 4 match the target in m[2]. Type 3 matches the map kind in m[3] and the
			// map in m[2], where −1 means any map. Type 2 never counts here because goal reads the
			// bag.
			if ((type == 1 || type == 4) && m[2] == value
					|| type == 3 && m[3] == kind && (m[2] == -1 || m[2] == value)) {
				missionprogress[i]++;
			}
			// The goal is checked for every matching mission under way, so several missions can be
			// completed in one call. Each completion shows its own message box, which replaces the
			// previous one. Completing a main mission starts the next one.
			if (goal(i)) {
				if (type == 2) {
					removeitem(m[2], m[3]);
				}
				missionstate[i] = 2;
				gold += m[5];
				addtongji(获得金钱, m[5]);
				if (m[7] > 0) {
					additem(m[6], m[7]);
				}
				addtongji(m[0] == 主线任务 ? 5 : 6, 1);
				if (m[0] == 主线任务) {
					nextmainmission();
				}
				showtishi("任务完成：" + missionname[i] + "|获得" + m[5] + "金"
						+ (m[7] > 0 ? "，" + itemname[m[6]] + "×" + m[7] : ""));
			}
		}
	}

	/** The main mission under way, as a line in play. */
	public void drawMissionPlan() {
		for (int i = 0; i < missiondata.length; i++) {
			// Only the first main mission under way is shown, and nextmainmission keeps at most
			// one running.
			if (missionstate[i] == 1 && missiondata[i][0] == 主线任务) {
				canvas.drawcolorstring("主线：" + missionname[i] + " " + progress(i), 10, 80, LT,
						0xffe080, 0);
				return;
			}
		}
	}

	/** Signs over the side-mission givers of this village map: ! to take, ? under way. */
	public void drawmissionicon() {
		for (int i = 0; i < missiondata.length; i++) {
			short[] m = missiondata[i];
			// Only side missions placed on this map (m[8]) and not yet done get a sign, drawn at
			// m[9], m[10] in map coordinates. Frame 1 means not taken, 3 means under way with the
			// goal met, and 2 means under way.
			if (m[0] == 支线任务 && m[8] == canvas.mapm.mapindex && missionstate[i] < 2) {
				canvas.drawFrame(canvas.missioniconimage, canvas.missioniconmodules,
						canvas.missioniconframes, missionstate[i] == 0 ? 1 : goal(i) ? 3 : 2,
						m[9], m[10], LT);
			}
		}
	}

	/** Adds n to statistic id. */
	void addtongji(int id, int n) {
		// There is no bounds check, so id must be a valid statistic index.
		tongjidata[id] += n;
	}

	/** By boss: its kinds (GameData) and its 胜 statistic. */
	static final byte[][] BOSSWIN = { { 林冲, 中林冲, 高林冲, 胜林冲 }, { 鲁智深, 中鲁智深, 高鲁智深, 胜鲁智深 },
			{ 蔡香, 中蔡香, 高蔡香, 胜蔡香 }, { 陆谦, 中陆谦, 高陆谦, 胜陆谦 }, { 李应, 中李应, 高李应, 胜李应 },
			{ 蔡京, 中蔡京, 高蔡京, 胜蔡京 } };

	/** A boss of this kind beaten: 击败头目, and 胜 that boss. */
	void bossbeaten(int kind) {
		// A kind listed in more than one row would raise each of those rows' statistics.
		addtongji(击败头目, 1);
		for (int i = 0; i < BOSSWIN.length; i++) {
			if (BOSSWIN[i][0] == kind || BOSSWIN[i][1] == kind || BOSSWIN[i][2] == kind) {
				addtongji(BOSSWIN[i][3], 1);
			}
		}
	}

	/** Earns achievement id (once): it pops up in play and raises the score. */
	void getchengjiu(int id) {
		// An id is queued only the first time it is earned, so the 30-entry queue cannot overflow.
		if (!chengjiudata[id]) {
			chengjiudata[id] = true;
			chengjiuqueue[chengjiuqueuelen++] = (byte) id;
			canvas.addjifen();
		}
	}

	int condvalue(int c) {
		// Codes 100 to 103 are computed values: gold held, filled weapon slots, manual items held
		// (ids 剑谱 to 剑谱红), and 1 once the game is completed. Any lower code reads that statistic.
		// For example, the condition {101, 10} is met once ten weapon slots are filled.
		int n = 0;
		switch (c) {
		case 100:
			return gold;
		case 101:
			for (int i = 0; i < WEAPONMAX; i++) {
				n += weaponboxdata[i][0] >= 0 ? 1 : 0;
			}
			return n;
		case 102:
			for (int i = 剑谱; i <= 剑谱红; i++) {
				n += getitemnum(i) > 0 ? 1 : 0;
			}
			return n;
		case 103:
			return canvas.istongguan ? 1 : 0;
		}
		return tongjidata[c];
	}

	public void chengjiuProcess() {
		// The highest-gold statistic is updated first, so achievements can use it in the same
		// pass.
		tongjidata[最高金钱] = Math.max(tongjidata[最高金钱], gold);
		for (int i = 0; i < chengjiudata.length; i++) {
			if (!chengjiudata[i] && condvalue(chengjiucond[i][0]) >= chengjiucond[i][1]) {
				getchengjiu(i);
			}
		}
	}

	public void showchengjiu() {
		// The head of the queue is shown for 26 draws, then the queue shifts left by one and the
		// next achievement follows.
		if (chengjiuqueuelen > 0) {
			canvas.fillRect(0x573e32, 170, 126, 300, 40);
			canvas.fillRect(0xddcc89, 173, 129, 294, 34);
			canvas.drawString("$7达成成就：$5" + chengjiuname[chengjiuqueue[0]], 320, 136, HT);
			if (++chengjiushowtime > 25) {
				chengjiushowtime = 0;
				System.arraycopy(chengjiuqueue, 1, chengjiuqueue, 0, --chengjiuqueuelen);
			}
		}
	}

	/** Opens a screen from another one; backUi returns to it. */
	void goUi(int u) {
		// There is only one level of return, so opening a screen from a child screen replaces the
		// recorded parent.
		uiparent = uistate;
		uistate = (byte) u;
		iscommand = false;
		initUi();
	}

	void backUi() {
		iscommand = false;
		// lastui is set to the parent so screenUiProcess does not run initUi again, which would
		// reset the parent's selections. The role menu only refreshes its info box through
		// roletab. With no parent, the screens close.
		if (uiparent >= 0) {
			uistate = uiparent;
			lastui = uiparent;
			uiparent = -1;
			if (uistate == 1) {
				roletab(rolemenuselectedindex);
			}
		} else {
			lastui = -1;
			closeUi();
		}
	}

	/** Sets up the screen just opened. */
	void initUi() {
		// lastui is marked first, so screenUiKey and drawScreenUi begin serving this screen from
		// now on.
		lastui = uistate;
		switch (uistate) {
		case 1:
			roletab(rolemenuselectedindex);
			break;
		case 2:
		case 18:
			duanzaostate = 0;
			jianpustate = 0;
			setDuanzaoinfo(duanzaolist[duanzaoselectedindex]);
			break;
		case 3:
		case 14:
		case 15:
		case 16:
		case 23:
			// Uistates 3, 14, 15, 16 and 23 are shops, each stocked by the shopdata row of the
			// same uistate. Each opens on the buy tab at the top.
			currentshopbox = shopdata[uistate];
			shoptypeselectedindex = shopselectedindex = shopstartindex = 0;
			saleshopselectedindex = saleshopstartindex = 0;
			shopinfo();
			break;
		case 4:
			missionuistate = 0;
			setmissionlist();
			showmission();
			break;
		case 8:
			savestate = 0;
			break;
		case 9:
			choiceselectedindex = 0;
			break;
		case 13:
			duanzaomenuselectedindex = 0;
			break;
		case 17:
			offermission = -1;
			// The first side mission from the last NPC talked to that is not yet taken is offered.
			// Without one, state 1 shows only the message.
			for (int i = 0; i < missiondata.length && offermission < 0; i++) {
				if (missiondata[i][0] == 支线任务 && missiondata[i][4] == lastnpc
						&& missionstate[i] == 0) {
					offermission = i;
				}
			}
			if (offermission < 0) {
				missionuistate = 1;
				commandword = "暂时没有可接的任务。";
			} else {
				missionuistate = 0;
				command(0, new String[] { "接受任务", "拒绝" }, missionname[offermission]);
				missioninfo = canvas.formatword("$0" + missiondesc[offermission], 190, 0);
			}
			break;
		case 20:
			chengjiuselectedindex = chengjiustartindex = 0;
			setChengjiuinfo(0);
			break;
		case 21:
			tongjiselectedindex = tongjistartindex = 0;
			setTongjiinfo(0);
			break;
		}
	}

	void command(int state, String[] list, String word) {
		// A null list makes it a plain confirmation: drawCommand shows the words without options,
		// and the key code checks OK or back.
		iscommand = true;
		commandstate = (byte) state;
		commandindex = 0;
		commandlist = list;
		commandword = word;
	}

	/** Role menu tab t with the info of its selected entry. */
	void roletab(int t) {
		// On the weapon tab, loadweaponimagetime is reset, so screenUiProcess loads the selected
		// weapon's art for the preview on its third call. Until then drawPreview shows the weapon
		// icon.
		rolemenuselectedindex = t;
		if (t == 1) {
			setWeaponinfo(weaponboxdata[weaponstartindex + weaponselectedindex][0]);
			loadweaponimagetime = 0;
			loadweaponname = weaponboxdata[weaponstartindex + weaponselectedindex][0];
		} else if (t == 2) {
			setIteminfo(itemboxdata[beibaostartindex + beibaoselectedindex][0]);
		}
	}

	void shopinfo() {
		// The weapon shop is uistate 14. The sell tab lists the player's own weapon slots or bag
		// slots instead of the stock.
		if (shoptypeselectedindex == 0) {
			byte id = currentshopbox[shopstartindex + shopselectedindex][0];
			if (uistate == 14) {
				setWeaponinfo(id);
			} else {
				setIteminfo(id);
			}
		} else if (uistate == 14) {
			setWeaponinfo(weaponboxdata[saleshopstartindex + saleshopselectedindex][0]);
		} else {
			setIteminfo(itemboxdata[saleshopstartindex + saleshopselectedindex][0]);
		}
	}

	int listsel, liststart;

	/** Moves a selection of `show` rows over `total` entries by d; the result is in listsel/liststart. */
	void listmove(int sel, int start, int total, int show, int d) {
		// The absolute index is clamped to the list, then the window is moved just enough to keep
		// it in view. For example, with total 30 and show 5, sel 4, start 0 and d 1 give index 5,
		// start 1 and listsel 4. Going up from sel 0 at start 3 gives index 2, start 2 and listsel
		// 0.
		int a = Math.max(0, Math.min(total - 1, sel + start + d));
		start = Math.min(start, a);
		start = Math.max(start, a - show + 1);
		listsel = a - start;
		liststart = start;
	}

	/** -1 up, 1 down, 0 neither. */
	int updown() {
		// Up wins when both up and down are pressed.
		return Control.IsKeyDown(KeyUp) ? -1 : Control.IsKeyDown(KeyDown) ? 1 : 0;
	}

	int leftright() {
		return Control.IsKeyDown(KeyLeft) ? -1 : Control.IsKeyDown(KeyRight) ? 1 : 0;
	}

	/** Keys of an option list: moves commandindex; true on OK. */
	boolean commandlistKey() {
		// Both axes move the option, and the index is clamped to the list rather than wrapped.
		int d = updown() + leftright();
		commandindex = Math.max(0, Math.min(commandlist.length - 1, commandindex + d));
		return Control.IsKeyDown(UIOK);
	}

	int freeweapon() {
		// The result is the lowest empty weapon slot, or −1 when all 20 are full.
		for (int i = 0; i < WEAPONMAX; i++) {
			if (weaponboxdata[i][0] < 0) {
				return i;
			}
		}
		return -1;
	}

	void screenUiProcess() {
		// Setting up here means a new screen handles no keys and draws only its background until
		// initUi has run.
		if (uistate != lastui) {
			initUi();
		}
		// The preview art is built on the third call after roletab reset the counter, so quick
		// scrolling does not rebuild it on every step.
		if (uistate == 1 && rolemenuselectedindex == 1 && ++loadweaponimagetime == 3
				&& loadweaponname >= 0) {
			canvas.rolem.createWeaponImages(loadweaponname);
			canvas.rolem.setWeaponImages();
			previewweapon = loadweaponname;
		}
		// Forging ends 16 calls after forgeKey took the gold and materials. forgeKey also checked
		// that a weapon slot was free before charging.
		if (uistate == 2 && duanzaostate == 2 && ++forgetime > 15) {
			byte id = duanzaolist[duanzaoselectedindex];
			weaponboxdata[freeweapon()][0] = id;
			addtongji(4, 1);
			duanzaostate = 3;
			commandword = "锻造成功，获得" + weaponname[id] + "！";
		}
	}

	void screenUiKey() {
		if (uistate != lastui) {
			return;
		}
		boolean ok = Control.IsKeyDown(UIOK);
		boolean back = Control.IsKeyDown(KeyCancel);
		switch (uistate) {
		case 0:
			systemKey(ok, back);
			break;
		case 1:
			roleKey(ok, back);
			break;
		case 2:
		case 18:
			forgeKey(ok, back);
			break;
		case 3:
		case 14:
		case 15:
		case 16:
		case 23:
			shopKey(ok, back);
			break;
		case 4:
		case 17:
			missionKey(ok, back);
			break;
		case 8:
			// Saving is allowed only over the village or a fight. After a save, savestate 1 shows
			// the success text until the next OK.
			if (savestate == 0 && ok) {
				if (uireturnstate == GAMESTATE_VILLAGE || uireturnstate == GAMESTATE_FIGHT) {
					addtongji(存档次数, 1);
					saveGame();
					savestate = 1;
				} else {
					showtishi("这里不能存档。");
				}
			} else if (savestate == 1 && ok || savestate == 0 && back) {
				backUi();
			}
			break;
		case 9:
			// Cancel forces the answer 否, so choiceselectedindex reads 1 after going back.
			choiceselectedindex = Math.max(0, Math.min(1, choiceselectedindex + updown()));
			if (back) {
				choiceselectedindex = 1;
			}
			if (ok || back) {
				backUi();
			}
			break;
		case 13:
			// The three entries are forge (uistate 2), view manuals (18) and leave. OK on the last
			// one acts like back.
			duanzaomenuselectedindex = Math.max(0, Math.min(2, duanzaomenuselectedindex
					+ updown()));
			if (ok && duanzaomenuselectedindex < 2) {
				goUi(duanzaomenuselectedindex == 0 ? 2 : 18);
			} else if (ok || back) {
				backUi();
			}
			break;
		case 20:
		case 21:
			boolean cj = uistate == 20;
			// Both lists show 8 rows, and the info box follows the selected entry on every call.
			listmove(cj ? chengjiuselectedindex : tongjiselectedindex, cj ? chengjiustartindex
					: tongjistartindex, cj ? chengjiudata.length : tongjidata.length, 8, updown());
			if (cj) {
				chengjiuselectedindex = listsel;
				chengjiustartindex = liststart;
				setChengjiuinfo(listsel + liststart);
			} else {
				tongjiselectedindex = listsel;
				tongjistartindex = liststart;
				setTongjiinfo(listsel + liststart);
			}
			if (back) {
				backUi();
			}
			break;
		}
	}

	void systemKey(boolean ok, boolean back) {
		// With the settings or help open, keys go to the canvas. A confirmation without options is
		// the return-to-main-menu question.
		if (systemmenustate == 1) {
			canvas.setGameKeyProcess();
		} else if (systemmenustate == 2) {
			canvas.helpKeyProcess();
		} else if (iscommand) {
			if (ok) {
				iscommand = false;
				canvas.startSwitchScrren(0, GAMESTATE_FIGHT, 6);
			} else if (back) {
				iscommand = false;
			}
		} else {
			systemmenuselectedindex = Math.max(0, Math.min(4, systemmenuselectedindex
					+ updown()));
			// Entry 0 (continue) and cancel both close the menu.
			if (back || ok && systemmenuselectedindex == 0) {
				backUi();
			} else if (ok) {
				switch (systemmenuselectedindex) {
				case 1:
					goUi(8);
					break;
				case 2:
					systemmenustate = 1;
					break;
				case 3:
					systemmenustate = 2;
					canvas.inithelp();
					break;
				case 4:
					command(0, null, "返回主菜单？未保存的进度将会丢失。");
					break;
				}
			}
		}
	}

	void roleKey(boolean ok, boolean back) {
		// Tabs change only when no dialog is open. (t + 4 + step) % 4 wraps them, so left from tab
		// 0 gives tab 3.
		int t = rolemenuselectedindex;
		if (!iscommand) {
			if (leftright() != 0) {
				roletab((t + 4 + leftright()) % 4);
				return;
			}
			if (back) {
				backUi();
				return;
			}
		}
		switch (t) {
		case 1:
			// The slot and weapon are taken before this call's move, so OK acts on the weapon that
			// was highlighted before the move.
			int slot = weaponstartindex + weaponselectedindex;
			byte w = weaponboxdata[slot][0];
			if (!iscommand) {
				listmove(weaponselectedindex, weaponstartindex, WEAPONMAX, 5, updown());
				weaponselectedindex = listsel;
				weaponstartindex = liststart;
				if (updown() != 0) {
					roletab(1);
				}
				if (ok && w >= 0) {
					command(0, new String[] { "装备", "出售", "丢弃" }, weaponname[w]);
				}
			} else if (commandstate == 0) {
				if (back) {
					iscommand = false;
				} else if (commandlistKey()) {
					if (commandindex == 0) {
						// The old weapon's bonuses come off before the slot changes and the new
						// ones go on after it. Then the sprite art is rebuilt for the new weapon.
						weaponFigures(-1);
						playerweaponindex = (byte) slot;
						weaponFigures(1);
						previewweapon = -1;
						canvas.rolem.createWeaponImages(w);
						canvas.rolem.setWeaponImages();
						iscommand = false;
						showtishi("装备了" + weaponname[w] + "。");
					} else if (slot == playerweaponindex) {
						iscommand = false;
						showtishi("装备中的武器不能" + commandlist[commandindex] + "。");
					} else {
						// Selling or dropping asks for confirmation (commandstate 1). A sale pays
						// half the price, rounded down, so a price of 150 pays 75.
						commandstate = 1;
						commandword = commandindex == 1 ? "出售" + weaponname[w] + "，得"
								+ weapondata[w][2] / 2 + "金？" : "丢弃" + weaponname[w] + "？";
					}
				}
			} else if (ok) {
				if (commandindex == 1) {
					gold += weapondata[w][2] / 2;
					addtongji(获得金钱, weapondata[w][2] / 2);
				}
				weaponboxdata[slot][0] = -1;
				iscommand = false;
				roletab(1);
			} else if (back) {
				iscommand = false;
			}
			break;
		case 2:
			slot = beibaostartindex + beibaoselectedindex;
			byte id = itemboxdata[slot][0];
			if (!iscommand) {
				listmove(beibaoselectedindex, beibaostartindex, BEIBAOMAX, 5, updown());
				beibaoselectedindex = listsel;
				beibaostartindex = liststart;
				if (updown() != 0) {
					roletab(2);
				}
				if (ok && id >= 0) {
					// Only items that heal (itemheal > 0) offer 使用. A one-option list therefore
					// means that entry 0 is 丢弃.
					command(0, itemheal[id] > 0 ? new String[] { "使用", "丢弃" }
							: new String[] { "丢弃" }, itemname[id]);
				}
			} else if (commandstate == 0) {
				if (back) {
					iscommand = false;
				} else if (commandlistKey()) {
					if (commandlist.length == 2 && commandindex == 0) {
						iscommand = false;
						if (playerlife >= playerlifemax) {
							showtishi("生命已满。");
						} else {
							int l = playerlife;
							// Healing stops at the maximum, and only the life actually gained is
							// reported. For example, 250/300 life with a heal of 100 ends at 300
							// and reports 50.
							playerlife = (short) Math.min(playerlifemax, playerlife + itemheal[id]);
							removeitem(id, 1);
							addtongji(使用药品, 1);
							showtishi("生命恢复了" + (playerlife - l) + "点。");
						}
					} else {
						// Dropping goes to the quantity step (commandstate 3), starting at 1.
						commandstate = 3;
						buynum = 1;
					}
				}
			} else {
				// Up raises the count because updown gives −1 for up. The count stays between 1
				// and the stack size.
				buynum = Math.max(1, Math.min(itemboxdata[slot][1], buynum - updown()));
				if (ok) {
					itemboxdata[slot][1] -= buynum;
					if (itemboxdata[slot][1] <= 0) {
						itemboxdata[slot][0] = -1;
					}
					iscommand = false;
				} else if (back) {
					iscommand = false;
				}
			}
			if (!iscommand) {
				roletab(2);
			}
			break;
		case 3:
			// The five entries open their screens through qitaui, with the role menu as their
			// parent.
			qitaselectedindex = Math.max(0, Math.min(4, qitaselectedindex + updown()));
			if (ok) {
				goUi(qitaui[qitaselectedindex]);
			}
			break;
		}
	}

	void forgeKey(boolean ok, boolean back) {
		byte id = duanzaolist[duanzaoselectedindex];
		// duanzaostate 1 is the forge confirmation and jianpustate 1 is the manual popup on screen
		// 18. Either closes with OK or back, and only the forge confirmation goes on to forge.
		if (duanzaostate == 1 || jianpustate == 1) {
			if (ok && jianpustate == 0) {
				duanzaostate = 0;
				// The manual is required but not used up. The recipe items and the gold are.
				if (weapondata[id][3] >= 0 && getitemnum(weapondata[id][3]) == 0) {
					showtishi("需要" + itemname[weapondata[id][3]] + "才能锻造。");
					return;
				}
				// Every shortfall is gathered into one message. For example, lacking 20 gold and 2
				// of an item gives "金20 name×2".
				String miss = gold < weapondata[id][4] ? "金" + (weapondata[id][4] - gold) + " " : "";
				for (int i = 0; i < weaponrecipe[id].length; i += 2) {
					int n = weaponrecipe[id][i + 1] - getitemnum(weaponrecipe[id][i]);
					if (n > 0) {
						miss += itemname[weaponrecipe[id][i]] + "×" + n + " ";
					}
				}
				if (miss.length() > 0) {
					showtishi("材料不足，还缺：" + miss);
				} else if (freeweapon() < 0) {
					showtishi("武器栏已满。");
				} else {
					// Only after every check passes are the gold and each recipe pair taken.
					// screenUiProcess then puts the weapon in a free slot after the forging time.
					gold -= weapondata[id][4];
					addtongji(花费金钱, weapondata[id][4]);
					for (int i = 0; i < weaponrecipe[id].length; i += 2) {
						removeitem(weaponrecipe[id][i], weaponrecipe[id][i + 1]);
					}
					forgetime = 0;
					duanzaostate = 2;
				}
			} else if (ok || back) {
				duanzaostate = jianpustate = 0;
			}
		} else if (duanzaostate == 3) {
			if (ok || back) {
				duanzaostate = 0;
				setDuanzaoinfo(id);
			}
		} else if (duanzaostate == 0) {
			// The grid is 5 per row: left and right step by 1, up and down by 5, clamped to the
			// list ends rather than wrapped.
			int d = leftright() + updown() * 5;
			if (d != 0) {
				duanzaoselectedindex = Math.max(0, Math.min(duanzaolist.length - 1,
						duanzaoselectedindex + d));
				setDuanzaoinfo(duanzaolist[duanzaoselectedindex]);
			}
			if (ok) {
				if (uistate == 2) {
					duanzaostate = 1;
				} else {
					jianpustate = 1;
				}
			} else if (back) {
				backUi();
			}
		}
	}

	void shopKey(boolean ok, boolean back) {
		// The entry, price and id come from the highlight before this call's move. Selling pays
		// half the buy price, and a price of 0 marks a thing that cannot be sold or bought.
		boolean weapon = uistate == 14, buy = shoptypeselectedindex == 0;
		int slot = saleshopstartindex + saleshopselectedindex;
		byte[] stock = currentshopbox[shopstartindex + shopselectedindex];
		byte id = buy ? stock[0] : weapon ? weaponboxdata[slot][0] : itemboxdata[slot][0];
		int price = id < 0 ? 0 : weapon ? weapondata[id][2] : itemprice[id];
		if (!buy) {
			price /= 2;
		}
		if (!iscommand) {
			int d = updown();
			if (leftright() != 0) {
				shoptypeselectedindex = 1 - shoptypeselectedindex;
			} else if (back) {
				backUi();
				return;
			} else if (buy) {
				listmove(shopselectedindex, shopstartindex, currentshopbox.length, 5, d);
				shopselectedindex = listsel;
				shopstartindex = liststart;
			} else {
				listmove(saleshopselectedindex, saleshopstartindex, weapon ? WEAPONMAX
						: BEIBAOMAX, 5, d);
				saleshopselectedindex = listsel;
				saleshopstartindex = liststart;
			}
			shopinfo();
			if (ok && id >= 0) {
				String name = weapon ? weaponname[id] : itemname[id];
				if (price == 0) {
					showtishi("这件东西不能出售。");
				} else if (buy && stock[1] == 0) {
					showtishi("已经卖完了。");
				} else if (!buy && weapon && slot == playerweaponindex) {
					showtishi("装备中的武器不能出售。");
				} else if (weapon) {
					// Weapons are dealt one at a time with a yes/no dialog (commandstate 3). Items
					// get a quantity (commandstate 0, buynum).
					command(3, null, (buy ? "购买" : "出售") + name + "，" + price + "金？");
				} else {
					command(0, null, (buy ? "购买" : "出售") + name + "，每个" + price + "金");
					buynum = 1;
				}
			}
		} else {
			int n = weapon ? 1 : buynum;
			if (commandstate == 0) {
				// When buying, the quantity is capped by the stock left, or 99 for unlimited stock
				// (−1). When selling, it is capped by the stack held.
				buynum = Math.max(1, Math.min(buy ? (stock[1] < 0 ? 99 : stock[1]) : itemboxdata[slot][1],
						buynum - updown()));
			}
			if (back) {
				iscommand = false;
			} else if (ok) {
				iscommand = false;
				if (!buy) {
					if (weapon) {
						weaponboxdata[slot][0] = -1;
					} else if ((itemboxdata[slot][1] -= n) == 0) {
						itemboxdata[slot][0] = -1;
					}
					gold += price * n;
					addtongji(获得金钱, price * n);
					showtishi("出售成功，得" + price * n + "金。");
				} else if (gold < price * n) {
					showtishi("金钱不足！");
				} else if (weapon ? freeweapon() < 0 : !additem(id, n)) {
					showtishi(weapon ? "武器栏已满！" : "背包已满！");
				} else {
					if (weapon) {
						weaponboxdata[freeweapon()][0] = id;
					}
					gold -= price * n;
					addtongji(花费金钱, price * n);
					// Unlimited stock (−1) is left as it is. Limited stock drops by the quantity
					// bought.
					stock[1] -= stock[1] > 0 ? n : 0;
					showtishi("购买成功。");
					// A purchase counts at once toward item missions.
					checkmission(2, (byte) 0, id);
				}
				shopinfo();
			}
		}
	}

	void missionKey(boolean ok, boolean back) {
		if (uistate == 17) {
			// On the offer screen (17), state 1 only shows a message and closes on any key. In
			// state 0, back declines the offer.
			if (missionuistate == 1 && (ok || back) || missionuistate == 0 && back) {
				backUi();
			} else if (missionuistate == 0 && commandlistKey()) {
				if (commandindex == 1) {
					backUi();
				} else {
					// The accepted mission is checked at once as an item mission with its target,
					// so one whose items are already in the bag can be completed immediately.
					missionstate[offermission] = 1;
					missionprogress[offermission] = 0;
					iscommand = false;
					missionuistate = 1;
					commandword = "接受了任务：" + missionname[offermission];
					checkmission(2, (byte) 0, missiondata[offermission][2]);
				}
			}
		} else if (!iscommand) {
			if (leftright() != 0) {
				missionlableselectedindex = 1 - missionlableselectedindex;
				setmissionlist();
				showmission();
			} else if (back) {
				backUi();
			} else if (missionlableselectedindex == 1) {
				missionselectedindex = Math.max(0, Math.min(mlistshownum - 1, missionselectedindex
						+ updown()));
				showmission();
				if (ok && mlistshownum > 0) {
					command(0, new String[] { "放弃任务", "返回" },
							missionname[missionlist[missionselectedindex]]);
				}
			}
		} else if (commandstate == 0) {
			if (back) {
				iscommand = false;
			} else if (commandlistKey()) {
				// Choosing 放弃 moves to the confirmation. Choosing 返回 sets iscommand false, which
				// closes the dialog. The mission's name becomes part of the question.
				commandstate = 1;
				iscommand = commandindex == 0;
				commandword = "确定放弃" + commandword + "？";
			}
		} else if (ok) {
			int i = missionlist[missionselectedindex];
			// An abandoned mission goes back to not taken, so its giver offers it again.
			missionstate[i] = 0;
			missionprogress[i] = 0;
			iscommand = false;
			setmissionlist();
			showmission();
		} else if (back) {
			iscommand = false;
		}
	}

	void drawScreenUi() {
		canvas.drawUIbackground();
		// Until initUi has run for this uistate, only the background is drawn.
		if (uistate != lastui) {
			return;
		}
		switch (uistate) {
		case 0:
			if (systemmenustate == 1) {
				canvas.drawSetGame();
			} else if (systemmenustate == 2) {
				canvas.drawHelp();
			} else {
				drawTitle("系统菜单");
				for (int i = 0; i < 5; i++) {
					drawEntry(14, i, i == systemmenuselectedindex, 2, "$7" + systemlist[i]);
				}
				canvas.drawYes(0, HEIGHT);
				canvas.drawNo(WIDTH, HEIGHT);
			}
			break;
		case 1:
			drawTabs(4, rolemenuselectedindex, 17);
			switch (rolemenuselectedindex) {
			case 0:
				canvas.drawQiTaFrame();
				int n = 0;
				for (int i = 0; i < chengjiudata.length; i++) {
					n += chengjiudata[i] ? 1 : 0;
				}
				// Eight figures are laid out in two columns of four: x is 120 + (i / 4) × 220 and
				// y is 80 + (i % 4) × 50.
				String[] s = { "生命：" + playerlife + "/" + playerlifemax,
						"内力：" + playerneili + "/" + playerneilimax, "攻击：" + getAttack(),
						"防御：" + playerdefence, "暴击：" + playerbaoji,
						"武器：" + weaponname[getPlayerWeaponName()], "金钱：" + gold,
						"成就：" + n + "/" + chengjiudata.length };
				for (int i = 0; i < s.length; i++) {
					canvas.drawcolorstring(s[i], 120 + i / 4 * 220, 80 + i % 4 * 50, LT,
							0xffffff, 0);
				}
				canvas.drawYes(0, HEIGHT);
				canvas.drawNo(WIDTH, HEIGHT);
				break;
			case 1:
				drawBox(weaponboxdata, weaponselectedindex, weaponstartindex, true);
				drawPreview(297, 200);
				break;
			case 2:
				drawBox(itemboxdata, beibaoselectedindex, beibaostartindex, false);
				break;
			case 3:
				canvas.drawQiTaFrame();
				for (int i = 0; i < 5; i++) {
					drawEntry(22, 4 + i, i == qitaselectedindex, 1, "$6" + qitalist[i]);
				}
				canvas.drawYes(0, HEIGHT);
				canvas.drawNo(WIDTH, HEIGHT);
				break;
			}
			break;
		case 2:
		case 18:
			drawForge();
			break;
		case 3:
		case 14:
		case 15:
		case 16:
		case 23:
			drawTabs(2, shoptypeselectedindex, 23);
			if (shoptypeselectedindex == 0) {
				drawBox(currentshopbox, shopselectedindex, shopstartindex, uistate == 14);
			} else {
				drawBox(uistate == 14 ? weaponboxdata : itemboxdata, saleshopselectedindex,
						saleshopstartindex, uistate == 14);
			}
			break;
		case 4:
			drawTabs(2, missionlableselectedindex, 21);
			if (missionlableselectedindex == 0) {
				canvas.drawMissionFrame();
				canvas.drawStringArry(missioninfo, 320, 50, HT, 0, 5, 0);
				// Completed main missions are listed under the current one, one row per FONTH_CHT
				// from y 200.
				for (int i = 0, y = 200; i < missiondata.length; i++) {
					if (missiondata[i][0] == 主线任务 && missionstate[i] == 2) {
						canvas.drawString("$1" + missionname[i] + "（完成）", 320, y, HT);
						y += FONTH_CHT;
					}
				}
			} else {
				for (int i = 0; i < mlistshownum; i++) {
					drawEntry(25, 2 + i, i == missionselectedindex, 3, "$7"
							+ missionname[missionlist[i]]);
				}
				canvas.drawSideInfoFrame();
				canvas.drawStringArry(missioninfo, 490, 60, HT, 0, 9, 0);
				canvas.drawUiFrame(27, 0, HEIGHT, LT);
			}
			canvas.drawNo(WIDTH, HEIGHT);
			break;
		case 8:
			drawTitle("保存游戏");
			drawCommand(savestate == 0 ? "保存当前进度？" : "保存成功！", null, 0);
			break;
		case 9:
			drawCommand(choiceword, choicelist, choiceselectedindex);
			break;
		case 13:
			canvas.drawMenuFrame();
			String[] m = { "锻造武器", "查看剑谱", "离开" };
			for (int i = 0; i < 3; i++) {
				drawEntry(28, i, i == duanzaomenuselectedindex, 10, "$6" + m[i]);
			}
			canvas.drawUiFrame(39, 147, 195, LT);
			canvas.drawUiFrame(40, 400, 195, LT);
			break;
		case 17:
			if (missionuistate == 0) {
				canvas.drawInfoFrame();
				canvas.drawStringArry(missioninfo, 320, 215, HT, 0, 4, 0);
			}
			break;
		case 20:
		case 21:
			boolean cj = uistate == 20;
			drawTitle(cj ? "成就" : "统计");
			for (int i = 0; i < 8; i++) {
				int k = i + (cj ? chengjiustartindex : tongjistartindex);
				drawEntry(23, i, i == (cj ? chengjiuselectedindex : tongjiselectedindex),
						i < 7 ? 3 : 0, cj ? (chengjiudata[k] ? "$1" : "$7") + chengjiuname[k]
								: "$7" + tongjiname[k] + " " + tongjitext(k));
			}
			canvas.drawjiantou(canvas.DIRA, 30, 40, HT);
			canvas.drawjiantou(canvas.DIRB, 30, 290, HT);
			canvas.drawSideInfoFrame();
			canvas.drawStringArry(info, 490, 60, HT, 0, 9, 0);
			canvas.drawNo(WIDTH, HEIGHT);
			break;
		}
		// The dialog is drawn last, over the screen. On the offer screen in state 1, it shows the
		// message without options.
		if (iscommand || uistate == 17 && missionuistate == 1) {
			drawCommand(commandword, commandlist, commandindex);
		}
	}

	void drawTitle(String s) {
		canvas.drawcolorstring(s, 320, 6, HT, 0xffffff, 0);
	}

	void drawTabs(int n, int sel, int word) {
		for (int i = 0; i < n; i++) {
			canvas.drawUiFrame(i == sel ? 16 : 15, i * 120, 0, LT);
			canvas.drawUiFrame(word + i, i * 120, 0, LT);
		}
	}

	/** Entry k of touch layout t: its highlight frame when selected, and its text. */
	void drawEntry(int t, int k, boolean sel, int frame, String s) {
		// pointerArea[t][k] is {x, y, width, height}. The text is centred horizontally and placed
		// (height − 20) / 2 below the top.
		int[] a = Control.pointerArea[t][k];
		if (sel) {
			canvas.drawUiFrame(frame, a[0], a[1], LT);
		}
		canvas.drawString(s, a[0] + a[2] / 2, a[1] + (a[3] - 20) / 2, HT);
	}

	/** A list of 5 rows (layout 17) over box from start, with the info box and gold. */
	void drawBox(byte[][] box, int sel, int start, boolean weapon) {
		// Five rows are shown from start. Weapons are coloured by quality, and the one in hand is
		// marked 装. Items show ×count only when the count is 0 or more, so unlimited shop stock
		// (−1) shows no count.
		for (int i = 0; i < 5; i++) {
			int[] a = Control.pointerArea[17][4 + i];
			byte id = box[start + i][0];
			String s = "$7——";
			if (id >= 0 && weapon) {
				s = "$" + qualitycolor[weapondata[id][1]] + weaponname[id]
						+ (box == weaponboxdata && start + i == playerweaponindex ? "$7（装）" : "");
			} else if (id >= 0) {
				s = "$7" + itemname[id] + (box[start + i][1] >= 0 ? "×" + box[start + i][1] : "");
			}
			drawEntry(17, 4 + i, i == sel, 0, s);
			if (id >= 0 && weapon) {
				canvas.drawModule(weaponiconimages, weaponiconmodules, id, 0, 0, LT, TRANS_NONE,
						a[0] + 4, a[1] + 9);
			} else if (id >= 0) {
				canvas.drawModule(canvas.itemimages, canvas.itemmodules, id, 0, 0, LT, TRANS_NONE,
						a[0] + 2, a[1] + 8);
			}
		}
		canvas.drawUiFrame(28, 1, 33, LT);
		canvas.drawUiFrame(29, 1, 273, LT);
		canvas.drawUiFrame(27, 0, HEIGHT, LT);
		canvas.drawNo(WIDTH, HEIGHT);
		canvas.drawSideInfoFrame();
		canvas.drawStringArry(info, 490, 60, HT, 0, 9, 0);
		canvas.drawString("$7金钱：" + gold, 320, 326, HT);
	}

	/** The player in the previewed weapon's art, once loaded; else the weapon's icon. */
	void drawPreview(int x, int y) {
		Sprite p = uireturnstate == GAMESTATE_VILLAGE ? canvas.rolem.RPGplayerbox : canvas.rolem.playerbox;
		// The sprite's position is saved, it is drawn at the camera position plus x, y with the
		// canvas translated by minus the camera, and then both the position and the translation
		// are restored.
		if (previewweapon >= 0 && p != null && p.actions != null && p.actionsequnce != null) {
			short sx = p.spritex, sy = p.spritey, sz = p.spritez;
			int cx = canvas.camera.getX(), cy = canvas.camera.getY();
			p.setposition(cx + x, 0, cy + y);
			canvas.translate(-cx, -cy);
			p.drawFrame();
			canvas.translate(cx, cy);
			p.setposition(sx, sy, sz);
		} else if (loadweaponname >= 0) {
			canvas.drawModule(weaponiconimages, weaponiconmodules, loadweaponname, 0, 0, LT,
					TRANS_NONE, x - 13, y - 26);
		}
	}

	void drawForge() {
		byte id = duanzaolist[duanzaoselectedindex];
		drawTitle(uistate == 2 ? "锻造" : "剑谱");
		for (int k = 0; k < duanzaolist.length; k++) {
			int[] a = Control.pointerArea[27][k];
			byte w = duanzaolist[k];
			// In the forge grid, a red corner marks a weapon whose manual is not in the bag.
			canvas.drawUiFrame(k == duanzaoselectedindex ? 26 : 25, a[0], a[1], LT);
			canvas.drawModule(weaponiconimages, weaponiconmodules, w, 0, 0, LT, TRANS_NONE, a[0] + 1,
					a[1] + 1);
			if (weapondata[w][3] >= 0 && getitemnum(weapondata[w][3]) == 0) {
				canvas.fillRect(0xea304b, a[0] + 19, a[1] + 19, 8, 8);
			}
		}
		// On the manual screen (18), each manual item held is drawn, and a missing one shows as a
		// grey square.
		for (int i = 剑谱; i <= 剑谱红 && uistate == 18; i++) {
			if (getitemnum(i) > 0) {
				canvas.drawModule(canvas.itemimages, canvas.itemmodules, i, 0, 0, LT, TRANS_NONE, 30,
						40 + (i - 剑谱) * 40);
			} else {
				canvas.fillRect(0x808080, 30, 40 + (i - 剑谱) * 40, 28, 28);
			}
		}
		canvas.drawInfoBar();
		canvas.drawStringArry(info, 320, 292, HT, 0, 2, 0);
		canvas.drawYes(0, HEIGHT);
		canvas.drawNo(WIDTH, HEIGHT);
		if (duanzaostate == 1) {
			drawCommand("锻造" + weaponname[id] + "？", null, 0);
		} else if (duanzaostate == 2) {
			canvas.drawCommandFrame();
			canvas.fillRect(forgetime % 2 == 0 ? 0xffe080 : 0xff8040, 300, 110, 40, 40);
			canvas.drawModule(weaponiconimages, weaponiconmodules, id, 0, 0, LT, TRANS_NONE, 307,
					117);
			drawTitle("锻造中……");
		} else if (duanzaostate == 3) {
			drawCommand(commandword, null, 0);
		} else if (jianpustate == 1) {
			canvas.drawJianPuFrame();
			int m = weapondata[id][3];
			String s = m < 0 ? "$0" + weaponname[id] + "无需剑谱即可锻造。" : "$4" + itemname[m]
					+ (getitemnum(m) > 0 ? "$1（已拥有）" : "$5（未拥有）") + "|$0可锻造：";
			// The popup lists every weapon forged with the same manual.
			for (int w = 0; m >= 0 && w < weapondata.length; w++) {
				s += weapondata[w][3] == m ? "|" + weaponname[w] : "";
			}
			String[] t = canvas.formatword(s, 220, 0);
			canvas.drawStringArry(t, 320, 20, HT, 0, t.length, 0);
		}
	}

	/** A dialog for the layout setTouchScreenState chose: the word, the options and the buttons. */
	void drawCommand(String word, String[] list, int sel) {
		// The layout follows canvas.touchScreenState. Layouts 18, 19, 20 and 26 list options, 21
		// is the quantity dialog with buynum, and the buttons drawn depend on the layout too.
		int t = canvas.touchScreenState;
		canvas.drawCommandFrame();
		if (word != null) {
			canvas.drawcolorstring(word, t == 21 ? 230 : 320, list == null && t != 21 ? 110 : 72,
					HT, 0xffffff, 0);
		}
		if (t == 18 || t == 19 || t == 20 || t == 26) {
			for (int i = 0; list != null && i < list.length; i++) {
				drawEntry(t, i, i == sel, t == 18 ? 31 : t == 19 ? 35 : t == 20 ? 43 : 4, "$6"
						+ list[i]);
			}
		}
		if (t == 21) {
			canvas.drawUiFrame(37, 357, 60, LT);
			canvas.drawUiFrame(38, 357, 128, LT);
			canvas.drawcolorstring("数量：" + buynum, 230, 130, HT, 0xffffff, 0);
		}
		if (t == 5 || t == 15 || t == 26) {
			canvas.drawUiFrame(51, 102, 160, LT);
			canvas.drawUiFrame(52, 450, 160, LT);
		}
		if (t == 0 || t == 15) {
			canvas.drawYes(0, HEIGHT);
		} else if (t > 17 && t != 23) {
			canvas.drawUiFrame(27, 0, HEIGHT, LT);
		}
		if (t != 3 && t != 5) {
			canvas.drawNo(WIDTH, HEIGHT);
		}
	}

	// ==================== mini-games and the tournament ====================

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
	/**
	 * MGTITLE, MGMENU, MGRULE, MGLEVEL and MGCHENGJIU are all indexed by game number g.
	 */
	final String[][] MGMENU = { { "开始比酒", "比酒规则", "酒量等级" }, { "开始赌博", "赌博规则", "赌术等级" },
			{ "开始偷菜", "偷菜规则", "偷菜等级" }, { "参加比武", "比武规则", "武斗等级" } };
	final String[] MGRULE = { "点【确定】喝酒，点够一碗的口数喝完一碗，先喝完规定碗数者胜，胜者得奖金。",
			"押下赌注，点大或小掷骰。三颗骰子之和11点以上为大，10点以下为小。猜中赢得赌注，猜错输掉赌注。",
			"用方向盘走动或点击菜地走过去，站在菜上点【确定】摘菜。限时内摘够数量即胜，胜者得奖金。",
			"每场比武交武斗牌，级别越高交得越多。打倒全部对手即胜，得奖金。" };
	final String[] NANDU = { "初级", "中级", "高级", "超级" };
	final byte[] MGLEVEL = { 喝酒等级, 赌博等级, 偷菜等级, 武斗等级 };
	final byte[] MGCHENGJIU = { 酒神, 赌神, 菜神 };
	final String[] MGCHENGJIUNAME = { "酒神", "赌神", "菜神" };

	/**
	 * Rule rows (R lines of the data files). hejiu: fee, reward, bowls, frames a rival gulp,
	 * gulps a bowl. dubo: least stake, most stake, step. toucai: fee, reward, vegetables to pick,
	 * seconds, vegetables on the field. wdh: 武斗牌 a round, 5 wdhdata entries, 5 rewards.
	 */
	int[][] hejiurule, duborule, toucairule, wdhrule;
	/** The least stake won for 赌博等级 1..4 (the T line of dubo.data). */
	int[] dubolevel;
	javax.microedition.lcdui.Image[][] mgimages = new javax.microedition.lcdui.Image[3][];
	short[][] mgmodules = new short[3][];
	short[][][] mgframes = new short[3][][];
	/** Frames in the current minigamestate; the player's and the rival's count. */
	int mgtime, mgscore, mgduishouscore;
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
		// Only rows whose first word is the tag are kept, without that word. For example, "R 50
		// 200 3 18 5" becomes {50, 200, 3, 18, 5}.
		java.util.Vector v = new java.util.Vector();
		String[] lines = Util.readLines(path);
		for (int j = 0; j < lines.length; j++) {
			String[] p = lines[j].split("\\s+");
			if (p[0].equals(tag)) {
				int[] row = new int[p.length - 1];
				for (int i = 0; i < row.length; i++) {
					row[i] = Integer.parseInt(p[i + 1]);
				}
				v.addElement(row);
			}
		}
		int[][] rows = new int[v.size()][];
		v.copyInto(rows);
		return rows;
	}

	/** The art and the rules; the rules stay (row 13 reads wdhdata after clearMiniGame). */
	public void loadMiniGame() {
		String[] name = { "hejiu", "dubo", "toucai" };
		// The art of the three games is loaded on every call, while the rules load only once,
		// guarded by wdhdata. clearMiniGame keeps wdhdata, so later calls skip the rules.
		for (int g = 0; g < 3; g++) {
			mgimages[g] = new javax.microedition.lcdui.Image[] { Util.createImage("/ui/" + name[g] + ".png") };
			Util.readActData("/data/" + name[g] + ".data");
			mgmodules[g] = Util.modules;
			mgframes[g] = Util.frames;
			Util.clearActdata();
		}
		if (wdhdata == null) {
			hejiurule = readRows("/data/hejiu.data", "R");
			duborule = readRows("/data/dubo.data", "R");
			// Only the first T row of dubo.data is used.
			dubolevel = readRows("/data/dubo.data", "T")[0];
			toucairule = readRows("/data/toucai.data", "R");
			wdhrule = readRows("/data/wdh.data", "R");
			int[] e = readRows("/data/wdh.data", "E")[0];
			wdheneymlist = new byte[e.length];
			for (int i = 0; i < e.length; i++) {
				wdheneymlist[i] = (byte) e[i];
			}
			wdhdata = new byte[wdhrule.length][5];
			// Each wdhdata row copies columns 1 to 5 of its rule row. Columns 6 to 10 are the five
			// round rewards that setwdhinfo and wdhEnd read.
			for (int i = 0; i < wdhrule.length; i++) {
				for (int j = 0; j < 5; j++) {
					wdhdata[i][j] = (byte) wdhrule[i][1 + j];
				}
			}
		}
	}

	public void clearMiniGame() {
		// Only the art and the field are dropped. The rules and wdhdata stay.
		for (int g = 0; g < 3; g++) {
			mgimages[g] = null;
			mgmodules[g] = null;
			mgframes[g] = null;
		}
		vegcell = null;
	}

	void drawArt(int g, int frame, int x, int y) {
		canvas.drawFrame(mgimages[g], mgmodules[g], mgframes[g], frame, x, y, LT);
	}

	int moveSel(int sel, int n) {
		// Selection wraps at both ends: with n 3, up from 0 gives (0 + 2) % 3 = 2, and down from 2
		// gives 0.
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

	/** Raises game g's level (a statistic) to level when that is higher. */
	void mgLevel(int g, int level) {
		// A level is only raised, never lowered. For example, a level-1 win at level 2 changes
		// nothing.
		if (level > tongjidata[MGLEVEL[g]]) {
			addtongji(MGLEVEL[g], level - tongjidata[MGLEVEL[g]]);
		}
	}

	/** A game's end: a win pays and may raise its level; level 4 (the top) earns the title. */
	void mgEnd(int g, boolean win, int reward, int level) {
		// State 5 is a win and 6 a loss. Reaching level 4 earns the game's title, and the
		// tournament (g 3) never comes here.
		minigamestate = (byte) (win ? 5 : 6);
		mgtime = 0;
		if (win) {
			gold += reward;
			addtongji(获得金钱, reward);
			mgLevel(g, level);
			if (tongjidata[MGLEVEL[g]] >= 4) {
				getchengjiu(MGCHENGJIU[g]);
			}
		}
	}

	String levelWord(int g) {
		String s = "$0" + MGMENU[g][2] + "：" + tongjidata[MGLEVEL[g]] + "（共4级）|";
		if (g == 3) {
			return s + "赢下一级比武的第5场，升到那一级。";
		}
		s += g == 1 ? "赢的赌注越大等级越高" : "赢了哪级难度就升到那级";
		return s + "，4级得称号【" + MGCHENGJIUNAME[g] + "】" + (chengjiudata[MGCHENGJIU[g]] ? "（已得）" : "");
	}

	/** A list of layout 28 (or 29 for difficulties) with the selection, 是 and 否. */
	void drawMgList(String title, String[] items, int sel, boolean nandu) {
		canvas.drawUIbackground();
		canvas.drawString(title, 320, 4, HT, 0xffffff);
		canvas.drawMenuFrame();
		int[][] a = Control.pointerArea[nandu ? 29 : 28];
		for (int i = 0; i < items.length; i++) {
			if (i == sel) {
				canvas.drawUiFrame(nandu ? 13 : 10, a[i][0], a[i][1], LT);
			}
			canvas.drawString(items[i], 326, a[i][1] + (nandu ? 0 : 2), HT, 0xffffff);
		}
		canvas.drawUiFrame(39, 147, 195, LT);
		canvas.drawUiFrame(40, 400, 195, LT);
	}

	/** A question with the 是 and 否 of layouts 31 and 40. */
	void drawMgAsk(String word) {
		canvas.drawCommandFrame();
		String[] s = canvas.formatword("$0" + word, 400, 0);
		canvas.drawStringArry(s, 320, 80, HT, 0, s.length, 0);
		canvas.drawUiFrame(39, 147, 195, LT);
		canvas.drawUiFrame(40, 400, 195, LT);
	}

	/** A page of text with the corner keys of layout 0. */
	void drawMgText(String title, String word) {
		canvas.drawUIbackground();
		canvas.drawString(title, 320, 4, HT, 0xffffff);
		canvas.drawQiTaFrame();
		String[] s = canvas.formatword(word, 500, 0);
		canvas.drawStringArry(s, 70, 70, LT, 0, s.length, 0);
		canvas.drawYes(0, HEIGHT);
		canvas.drawNo(WIDTH, HEIGHT);
	}

	/** A box over a game: the count down, or the result with the OK key. */
	void drawMgBox(String word, boolean yes) {
		canvas.fillRect(0x573e32, 170, 120, 300, 70);
		canvas.fillRect(0xddcc89, 173, 123, 294, 64);
		canvas.drawString(word, 320, 142, HT, 0x573e32);
		if (yes) {
			canvas.drawYes(0, HEIGHT);
		}
	}

	/** Entry screens 5, 10, 11: three choices, rules, level; difficulties (not 10) and the fee. */
	int[] entryKey(int g, int[] s) {
		// s holds {state, menu selection, difficulty}, and the caller writes the returned array
		// back into its own fields. Menu entry 0 leads to state 3 (start), entry 1 to the rules
		// and entry 2 to the level page.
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
			// Gambling has no difficulty and only checks for the least stake. The other games
			// first pick a difficulty, then confirm with iscommand. The drinking and vegetable
			// fees are paid here, while gambling takes stakes per bet in duboRoll.
			if (g == 1 || iscommand) {
				if (okKey()) {
					int need = g == 1 ? duborule[0][0] : (g == 0 ? hejiurule : toucairule)[s[2]][0];
					if (gold < need) {
						showtishi("金钱不足，需要" + need + "两。");
					} else {
						if (g != 1) {
							gold -= need;
							addtongji(花费金钱, need);
						}
						// The entry state goes back to the menu, and the screen closes before the
						// switch so the game starts from the play state.
						s[0] = 0;
						closeUi();
						canvas.startSwitchScrren(0, (byte) (GAMESTATE_MINIGAME0 + g), 0);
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

	void drawMgEntry(int g, int st, int sel, int nandu) {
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
		drawMgEntry(0, hejiustate, hejiuselectedindex, hejiunanduindex);
	}

	void hejiuUiKey() {
		int[] s = entryKey(0, new int[] { hejiustate, hejiuselectedindex, hejiunanduindex });
		hejiustate = (byte) s[0];
		hejiuselectedindex = s[1];
		hejiunanduindex = s[2];
	}

	void drawDuboUi() {
		drawMgEntry(1, dubostate, duboselectedindex, 0);
	}

	void duboUiKey() {
		int[] s = entryKey(1, new int[] { dubostate, duboselectedindex, 0 });
		dubostate = (byte) s[0];
		duboselectedindex = s[1];
	}

	void drawToucaiUi() {
		drawMgEntry(2, toucaistate, toucaiselectedindex, toucainanduindex);
	}

	void toucaiUiKey() {
		int[] s = entryKey(2, new int[] { toucaistate, toucaiselectedindex, toucainanduindex });
		toucaistate = (byte) s[0];
		toucaiselectedindex = s[1];
		toucainanduindex = s[2];
	}

	// ---- drinking (state 13): gulp with the drink button, first to empty the bowls wins

	public void inithejiu() {
		// The count-down, the score and the rival's score start from zero.
		minigamestate = 0;
		mgtime = 0;
		mgscore = 0;
		mgduishouscore = 0;
	}

	public void miniGame0Process() {
		int[] r = hejiurule[hejiunanduindex];
		mgtime++;
		switch (minigamestate) {
		case 0:
			// The count-down lasts 36 calls. drawMiniGame0 shows 3 − mgtime / 12, so each number
			// shows for 12 calls.
			if (mgtime >= 36) {
				minigamestate = 1;
				mgtime = 0;
			}
			break;
		case 1:
			// The rival gulps once every r[3] calls, and either side needs r[2] × r[4] gulps. The
			// player is checked first, so if both finish in the same call the player wins. With 3
			// bowls of 5 gulps and r[3] 10, the rival finishes after 150 calls.
			if (mgtime % r[3] == 0) {
				mgduishouscore++;
			}
			if (mgscore >= r[2] * r[4]) {
				mgEnd(0, true, r[1], hejiunanduindex + 1);
			} else if (mgduishouscore >= r[2] * r[4]) {
				mgEnd(0, false, 0, 0);
			}
			break;
		}
	}

	public void miniGame0KeyProcess() {
		switch (minigamestate) {
		case 1:
			// Each press is one gulp.
			if (Control.IsKeyDown(KeyFire | KeyOK)) {
				mgscore++;
			}
			break;
		case 5:
		case 6:
			if (okKey() || backKey()) {
				canvas.startSwitchScrren(0, GAMESTATE_VILLAGE, 6);
			}
			break;
		}
	}

	/** One side: the drinker, his bowls (empty ones done) and what is left of the bowl in hand. */
	void drawDrinker(int x, String name, int gulps, int[] r) {
		// Empty bowls count gulps / r[4], and the bar shows what is left of the bowl in hand. With
		// 5 gulps a bowl and 7 gulps taken, one bowl is empty and the bar is 160 − 160 × 2 / 5 =
		// 96 wide.
		drawArt(0, 2, x + 80, 60);
		canvas.drawString(name, x + 100, 140, HT, 0xffffff);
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
		drawDrinker(300, "对手", mgduishouscore, r);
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
		mgduishouscore = 0;
	}

	// ---- gambling (state 14): a stake, 大 or 小 on three dice

	public void initdubo() {
		minigamestate = 0;
		minigameselectedindex = 0;
		// The old stake is clamped to at most the gold and the most stake, then raised to the
		// least stake. With least 10, most 100, gold 50 and an old stake of 80, the stake becomes
		// 50.
		mgstake = Math.max(duborule[0][0], Math.min(mgstake, Math.min(gold, duborule[0][1])));
	}

	public void miniGame1Process() {
		if (minigamestate == 2) {
			// The dice are rolled again on every call during the throw, and the 12th call keeps
			// the last roll. A total of 11 or more is 大.
			for (int i = 0; i < 3; i++) {
				dice[i] = (byte) (1 + Util.getARandomInt(6));
			}
			if (++mgtime == 12) {
				boolean big = dice[0] + dice[1] + dice[2] >= 11;
				int level = 0;
				// The level is the number of dubolevel thresholds the stake reaches, at most 4. A
				// win pays back twice the stake, which duboRoll had already taken.
				while (level < 4 && mgstake >= dubolevel[level]) {
					level++;
				}
				mgEnd(1, big == (betside == 0), mgstake * 2, level);
			}
		}
	}

	/** Bets the stake on side and rolls; too little gold says so (state 7). */
	void duboRoll(int side) {
		betside = (byte) side;
		// Not enough gold for the stake leads to state 7, whose key ends the visit.
		if (gold < mgstake) {
			minigamestate = 7;
		} else {
			gold -= mgstake;
			addtongji(花费金钱, mgstake);
			mgtime = 0;
			minigamestate = 2;
		}
	}

	public void miniGame1KeyProcess() {
		int[] r = duborule[0];
		switch (minigamestate) {
		case 0:
			// Up or right raises the stake by one step, capped by the most stake and the gold, but
			// never below the least. Down or left lowers it by one step, never below the least.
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
			// Left bets on 大 (0) and right on 小 (1). OK bets again on the last side.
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
			// After a result: entry 0 bets again with the same stake, entry 1 goes back to setting
			// the stake, and entry 2 leaves. Both of the first two need the least stake in gold.
			minigameselectedindex = moveSel(minigameselectedindex, 3);
			if (okKey()) {
				if (minigameselectedindex == 2) {
					canvas.startSwitchScrren(0, GAMESTATE_VILLAGE, 7);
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
				canvas.startSwitchScrren(0, GAMESTATE_VILLAGE, 7);
			} else if (backKey()) {
				minigamestate = 0;
			}
			break;
		case 7:
			if (okKey() || backKey()) {
				canvas.startSwitchScrren(0, GAMESTATE_VILLAGE, 7);
			}
			break;
		}
	}

	public void drawMiniGame1() {
		canvas.fillRect(0x573e32, 100, 4, 440, 250);
		canvas.fillRect(0x2f5d34, 103, 7, 434, 244);
		canvas.drawString("金钱 " + gold + " 两", 110, 10, LT, 0xffffff);
		canvas.drawString("赌注 " + mgstake + " 两", 324, 72, HT, 0xffff80);
		for (int i = 0; i < 3; i++) {
			drawArt(1, 0, 254 + i * 46, 194);
			if (dice[i] > 0) {
				canvas.drawString("" + dice[i], 274 + i * 46, 202, HT, 0);
			}
		}
		switch (minigamestate) {
		case 0:
		case 1:
			if (minigamestate == 0) {
				canvas.drawUiFrame(37, 279, 11, LT);
				canvas.drawUiFrame(38, 279, 98, LT);
			}
			canvas.drawUiFrame(41, 120, 174, LT);
			canvas.drawUiFrame(42, 428, 174, LT);
			canvas.drawString(minigamestate == 0 ? "减" : "大", 165, 226, HT, 0xffffff);
			canvas.drawString(minigamestate == 0 ? "加" : "小", 473, 226, HT, 0xffffff);
			canvas.drawYes(0, HEIGHT);
			canvas.drawNo(WIDTH, HEIGHT);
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
			canvas.drawYes(0, HEIGHT);
			canvas.drawNo(WIDTH, HEIGHT);
			break;
		case 3:
			drawMgAsk("离开赌场吗？");
			canvas.drawYes(0, HEIGHT);
			canvas.drawNo(WIDTH, HEIGHT);
			break;
		case 7:
			drawMgBox("金钱不足，不能下注", true);
			break;
		}
	}

	// ---- vegetables (state 15): pick enough on the 4x4 field before the time is up

	public void inittoucai() {
		// The player's village position is saved for exitMiniGame2. The field sits at a fixed
		// screen offset (184, 39) from the camera, turned into map coordinates. The player starts
		// at the field's middle column, with the drawn point (spritez − spritey) 124 pixels into
		// it.
		Sprite p = canvas.rolem.RPGplayerbox;
		savex = p.spritex;
		savez = p.spritez;
		fieldx = canvas.camera.getX() + 184;
		fieldy = canvas.camera.getY() + 39;
		p.spritex = (short) (fieldx + 128);
		p.spritez = (short) (p.spritey + fieldy + 124);
		vegcell = new byte[16];
		// r[4] vegetables are planted, and growVeg needs at least one empty cell among the 16 each
		// time.
		for (int i = 0; i < toucairule[toucainanduindex][4]; i++) {
			growVeg();
		}
		minigamestate = 0;
		mgtime = 0;
		mgscore = 0;
	}

	void growVeg() {
		// Random cells are tried until one is empty.
		int c;
		do {
			c = Util.getARandomInt(16);
		} while (vegcell[c] != 0);
		vegcell[c] = 1;
	}

	/** The field cell under the player's feet (drawn at spritez - spritey), -1 off the field. */
	int vegCellOf(Sprite p) {
		// Cells are 64 × 62 pixels in a 4 × 4 field of 256 × 248 pixels, measured from the drawn
		// point. For example, an offset of (130, 70) gives cell 1 × 4 + 2 = 6.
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
			// The player is kept 8 pixels inside the field on both axes. The vertical clamp works
			// on the drawn point, then turns it back into spritez.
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
			// A held key moves 8 pixels per call, one direction per axis, so diagonals work.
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
					// The new vegetable grows before this cell is cleared, so growVeg cannot
					// choose the cell just picked.
					growVeg();
					vegcell[c] = 0;
					mgscore++;
				}
			}
			break;
		case 5:
		case 6:
			if (okKey() || backKey()) {
				canvas.startSwitchScrren(0, GAMESTATE_VILLAGE, 8);
			}
			break;
		}
	}

	public void drawMiniGame2(Sprite player) {
		int[] r = toucairule[toucainanduindex];
		canvas.fillRect(0x573e32, 4, 40, 170, 60);
		canvas.drawString("摘菜 " + mgscore + "/" + r[2], 12, 44, LT, 0xffffff);
		canvas.drawString("剩 " + (minigamestate == 1 ? r[3] - mgtime / 12 : r[3]) + " 秒", 12, 70, LT, 0xffffff);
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

	/** The field, in map coordinates (drawToucaiVillage draws it under the actors). */
	public void drawVegetables() {
		for (int i = 0; i < 16; i++) {
			// Cell i is drawn at column i % 4 × 64 and row i / 4 × 62, with the vegetable drawn
			// 14, 12 inside it.
			drawArt(2, 0, fieldx + i % 4 * 64, fieldy + i / 4 * 62);
			if (vegcell[i] != 0) {
				drawArt(2, 1, fieldx + i % 4 * 64 + 14, fieldy + i / 4 * 62 + 12);
			}
		}
	}

	public void exitMiniGame2() {
		Sprite p = canvas.rolem.RPGplayerbox;
		// The saved village position comes back, and the field is dropped.
		p.spritex = savex;
		p.spritez = savez;
		vegcell = null;
		minigamestate = 0;
	}

	// ---- the tournament (uistate 19): difficulty, round, 武斗牌, the arena (map 90)

	public void setwdhinfo() {
		// The box shows the difficulty, the round (1 to 5), the token fee, the tokens held and the
		// round's reward from column 6 + round.
		int[] r = wdhrule[wdhnanduindex];
		wdhinfo = canvas.formatword("$0" + NANDU[wdhnanduindex] + "第" + (changciselectedindex + 1)
				+ "场|武斗牌：" + r[0] + "块|现有：" + getitemnum(武斗牌) + "块|奖金："
				+ r[6 + changciselectedindex] + "两", 210, 0);
	}

	/** Pays the round's 武斗牌 and loads the arena; too few says so. */
	boolean wdhStart(int round) {
		int fee = wdhrule[wdhnanduindex][0];
		// The tokens are taken before the arena loads. If there are too few, nothing changes but
		// the message.
		if (!removeitem(武斗牌, fee)) {
			showtishi("武斗牌不足，需要" + fee + "块。");
			return false;
		}
		// The return map is only recorded when starting from outside the arena (map 90), so
		// back-to-back rounds keep the original village.
		if (canvas.mapm.mapindex != 90) {
			wdhreturnmap = canvas.mapm.mapindex;
			wdhreturndoor = canvas.mapm.nextdoorindex;
		}
		changciselectedindex = round;
		iscommand = false;
		wdhstate = 0;
		canvas.loadGameState(GAMESTATE_FIGHT, 13);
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
			// A win pays the round's reward. Only winning the fifth round (index 4) raises the
			// tournament level to the difficulty.
			wdhgold = wdhrule[wdhnanduindex][6 + changciselectedindex];
			gold += wdhgold;
			addtongji(获得金钱, wdhgold);
			if (changciselectedindex == 4) {
				mgLevel(3, wdhnanduindex + 1);
			}
		}
		wdhstate = 6;
		openUi(19);
	}

	/** Back to the village the player came from. */
	void wdhBack() {
		// The saved village and door are loaded through a screen switch.
		wdhstate = 0;
		iscommand = false;
		canvas.mapm.nextmapindex = (byte) wdhreturnmap;
		canvas.mapm.nextdoorindex = (byte) wdhreturndoor;
		canvas.startSwitchScrren(0, GAMESTATE_VILLAGE, 4);
	}

	void wdhUiKey() {
		// The states are: 0 menu, 1 rules, 2 level, 3 difficulty, 4 round, 5 confirmation and 6
		// result.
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
					// If the next round cannot be paid for, the offer closes and the result counts
					// as a loss, so the next key leaves the arena.
					if (!wdhStart(changciselectedindex + 1)) {
						iscommand = false;
						wdhwin = false;
					}
				} else if (backKey()) {
					wdhBack();
				}
			} else if (okKey() || backKey()) {
				// A win before the fifth round offers the next round. Any other result goes back
				// to the village.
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
			canvas.drawString(MGTITLE[3] + " " + NANDU[wdhnanduindex], 320, 4, HT, 0xffffff);
			// The five rounds are listed 55 pixels apart, with the frame behind the selected one.
			for (int i = 0; i < 5; i++) {
				if (i == changciselectedindex) {
					canvas.drawUiFrame(0, 66, 50 + i * 55, LT);
				}
				canvas.drawString("第" + (i + 1) + "场", 145, 60 + i * 55, HT, 0x573e32);
			}
			canvas.drawUiFrame(28, 1, 33, LT);
			canvas.drawUiFrame(29, 1, 273, LT);
			canvas.drawUiFrame(27, 0, HEIGHT, LT);
			canvas.drawNo(WIDTH, HEIGHT);
			canvas.drawSideInfoFrame();
			canvas.drawStringArry(wdhinfo, 385, 70, LT, 0, wdhinfo.length, 0);
			if (wdhstate == 5) {
				drawMgAsk("参加第" + (changciselectedindex + 1) + "场比武？需武斗牌"
						+ wdhrule[wdhnanduindex][0] + "块。");
			}
			break;
		case 6:
			drawMgText(MGTITLE[3], "$0第" + (changciselectedindex + 1) + "场"
					+ (wdhwin ? "胜利！得奖金" + wdhgold + "两。" : "落败，下次再来。"));
			// The next-round question shows round index + 2 because the offer is for the round
			// after the one just fought.
			if (iscommand) {
				canvas.drawCommandFrame();
				String[] s = canvas.formatword("$0参加第" + (changciselectedindex + 2) + "场？需武斗牌"
						+ wdhrule[wdhnanduindex][0] + "块。", 400, 0);
				canvas.drawStringArry(s, 320, 90, HT, 0, s.length, 0);
				canvas.drawUiFrame(51, 102, 160, LT);
				canvas.drawUiFrame(52, 450, 160, LT);
			}
			break;
		}
	}
}
