package src;

/**
 * The maps: the fight maps with their layers, events, minimap and weather; the village maps with
 * their path search, events and minimap; the world map.
 */
public class MapManager implements GameData {

	GameCanvas canvas;

	byte mapindex;
	byte nextmapindex;
	byte nextdoorindex;
	int mapw, maph;
	/** Music by map index, for the maps that are not boss areas. */
	byte[] mapmusicindex = new byte[128];
	byte changeweaponname;

	/** Starts at the new-game map (1, door 0); music by map from data/maplist.data. */
	public MapManager(GameCanvas canvas) {
		this.canvas = canvas;
		nextmapindex = 1;
		nextdoorindex = 0;
		java.util.Vector v = readLines("/data/maplist.data");
		for (int i = 0; i < v.size(); i++) {
			String[] s = (String[]) v.elementAt(i);
			mapmusicindex[Integer.parseInt(s[0])] = Byte.parseByte(s[1]);
		}
	}

	// ==================== fight maps (issue 3) ====================

	boolean isEventPlaying;
	String mapname;
	int backcolor, weather, bandtop, bandbottom;
	/** Map pieces {layer, module, x, y, count, step}. */
	int[][] mapplace;
	/** {x, z, gstate, loadstate, map, door}: a door changes the map by its switch code. */
	int[][] doordata;
	/** {x, z, item, count}. */
	int[][] chestdata;
	String[] chestname;
	/** {x, z, talk id}. */
	int[][] npcdata;
	/** {x (-1 on arrival), width, type (0 talk, 1 tishi), talk id}. */
	int[][] eventdata;
	String[] eventtext;
	/** Events already run, a bit each, by map index. */
	int[] eventdone = new int[128];
	javax.microedition.lcdui.Image mapimage;
	short[] mapmodules;
	/** Minimap marks {x, y, colour} and the strip it draws on. */
	int[][] minimarks;
	int miniw, minih;
	/** Weather drops {x, y, speed} in screen space. */
	int[][] weatherdata;

	/** The lines of a text asset split at blanks, without empty and '#' lines. */
	static java.util.Vector readLines(String path) {
		java.util.Vector v = new java.util.Vector();
		try {
			java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
					Util.open(path), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && line.charAt(0) != '#') {
					v.addElement(line.split("\\s+"));
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	static int[] ints(String[] s, int from, int n) {
		int[] r = new int[n];
		for (int i = 0; i < n; i++) {
			r[i] = Integer.parseInt(s[from + i]);
		}
		return r;
	}

	/** data/map<index>.data: T name; S w h colour weather bandtop bandbottom; P, D, C, N lines. */
	public void readMapdata(int index) {
		java.util.Vector v = readLines("/data/map" + index + ".data");
		if (v.size() == 0 && index != 1) {
			// no such fight map (an empty save): the new-game map
			readMapdata(1);
			return;
		}
		mapindex = (byte) index;
		java.util.Vector p = new java.util.Vector(), d = new java.util.Vector(), c = new java.util.Vector(),
				n = new java.util.Vector(), cn = new java.util.Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] s = (String[]) v.elementAt(i);
			switch (s[0].charAt(0)) {
			case 'T':
				mapname = s[1];
				break;
			case 'S':
				mapw = Integer.parseInt(s[1]);
				maph = Integer.parseInt(s[2]);
				backcolor = Integer.parseInt(s[3], 16);
				weather = Integer.parseInt(s[4]);
				bandtop = Integer.parseInt(s[5]);
				bandbottom = Integer.parseInt(s[6]);
				break;
			case 'P':
				int[] q = ints(s, 1, s.length - 1);
				p.addElement(q.length > 4 ? q : new int[] { q[0], q[1], q[2], q[3], 1, 0 });
				break;
			case 'D':
				d.addElement(ints(s, 1, 6));
				break;
			case 'C':
				c.addElement(ints(s, 1, 4));
				cn.addElement(s[5]);
				break;
			case 'N':
				n.addElement(ints(s, 1, 3));
				break;
			}
		}
		mapplace = new int[p.size()][];
		p.copyInto(mapplace);
		doordata = new int[d.size()][];
		d.copyInto(doordata);
		chestdata = new int[c.size()][];
		c.copyInto(chestdata);
		chestname = new String[cn.size()];
		cn.copyInto(chestname);
		npcdata = new int[n.size()][];
		n.copyInto(npcdata);
		initWeatherdata();
	}

	/** The E lines of the map read last (index names the same map): E x width type id [text]. */
	public void readEventdata(int index) {
		java.util.Vector v = readLines("/data/map" + mapindex + ".data"), e = new java.util.Vector(),
				t = new java.util.Vector();
		for (int i = 0; i < v.size(); i++) {
			String[] s = (String[]) v.elementAt(i);
			if (s[0].equals("E")) {
				e.addElement(ints(s, 1, 4));
				t.addElement(s.length > 5 ? s[5] : "");
			}
		}
		eventdata = new int[e.size()][];
		e.copyInto(eventdata);
		eventtext = new String[t.size()];
		t.copyInto(eventtext);
		isEventPlaying = false;
	}

	/** The fixed marks of the minimap: doors yellow, chests brown, NPCs green. */
	public void readminimapdata() {
		minimarks = new int[doordata.length + chestdata.length + npcdata.length][];
		int k = 0;
		for (int i = 0; i < doordata.length; i++) {
			minimarks[k++] = new int[] { doordata[i][0], doordata[i][1], 0xf0d020 };
		}
		for (int i = 0; i < chestdata.length; i++) {
			minimarks[k++] = new int[] { chestdata[i][0], chestdata[i][1], 0xa06020 };
		}
		for (int i = 0; i < npcdata.length; i++) {
			minimarks[k++] = new int[] { npcdata[i][0], npcdata[i][1], 0x40d040 };
		}
	}

	/** The strip is 560 wide and as high as the walkable band at the same scale (at least 40). */
	public void initminimap() {
		miniw = 560;
		minih = Math.max(40, (bandbottom - bandtop) * miniw / mapw);
	}

	public void getMapImage() {
		if (mapimage == null) {
			Util.readActData("/data/mapimg.data");
			mapmodules = Util.modules;
			Util.clearActdata();
			mapimage = Util.createImage("/role/map.png");
		}
	}

	public void fillBack() {
		canvas.fillRect(backcolor, 0, 0, 640, 360);
	}

	/** The fight map's pieces; nothing once clearFight has dropped them. */
	public void drawMap(int layer) {
		for (int i = 0; mapimage != null && i < mapplace.length; i++) {
			int[] p = mapplace[i];
			if (p[0] == layer) {
				int m = p[1] * 5;
				for (int c = 0; c < p[4]; c++) {
					canvas.drawModule(mapimage, 0, 0, 20, 0, p[2] + c * p[5], p[3], 0, mapmodules[m],
							mapmodules[m + 1], mapmodules[m + 2], mapmodules[m + 3], mapmodules[m + 4]);
				}
			}
		}
	}

	/** Ends an event once its tishi or talk is over, then looks for the next one. */
	public void eventProcess(Sprite player) {
		if (isEventPlaying && canvas.gamestate == 3 && !canvas.logic.isshowtishi) {
			isEventPlaying = false;
		}
		if (!isEventPlaying) {
			checkEvent(player, 0);
		}
	}

	/** type 1: the arrival events (x -1); type 0: those whose span the player is in. */
	public void checkEvent(Sprite player, int type) {
		for (int i = 0; i < eventdata.length; i++) {
			int[] e = eventdata[i];
			if ((eventdone[mapindex] >> i & 1) == 0 && (type == 1 ? e[0] < 0
					: e[0] >= 0 && player.spritex >= e[0] && player.spritex < e[0] + e[1])) {
				eventdone[mapindex] |= 1 << i;
				isEventPlaying = true;
				if (e[2] == 0) {
					canvas.logic.startTalk(e[3]);
				} else {
					canvas.logic.showtishi(eventtext[i]);
				}
				return;
			}
		}
	}

	/** Weather 1 rain, 2 snow. */
	public void initWeatherdata() {
		weatherdata = new int[weather == 0 ? 0 : 40][];
		for (int i = 0; i < weatherdata.length; i++) {
			weatherdata[i] = new int[] { Util.getARandomInt(680), Util.getARandomInt(360), 1 + Util.getARandomInt(3) };
		}
	}

	public void weatherProcess() {
		for (int i = 0; weatherdata != null && i < weatherdata.length; i++) {
			int[] w = weatherdata[i];
			w[0] -= weather == 1 ? 4 : (canvas.publiccounter + i) % 3 - 1;
			w[1] += weather == 1 ? 14 + w[2] * 2 : w[2];
			if (w[1] > 360 || w[0] < -10) {
				w[0] = Util.getARandomInt(680);
				w[1] = -10;
			}
		}
	}

	/** Layer 0 (behind the roles) takes the even drops, layer 1 (in front) the odd ones. */
	public void drawWeather(int layer, Sprite player) {
		for (int i = layer; weatherdata != null && i < weatherdata.length; i += 2) {
			int[] w = weatherdata[i];
			if (weather == 1) {
				canvas.drawLine(0xa0b0ff, w[0], w[1], w[0] - 3, w[1] + 10);
			} else {
				canvas.fillRect(0xffffff, w[0], w[1], 2 + w[2], 2 + w[2]);
			}
		}
	}

	public void drawminimap(Sprite player) {
		int x0 = 40, y0 = 160 - minih / 2;
		canvas.fillRect(0x573e32, 20, 60, 600, 240);
		canvas.fillRect(0xddcc89, 23, 63, 594, 234);
		canvas.drawString(mapname, 320, 75, 17, 0x573e32);
		canvas.fillRect(0x8a7050, x0, y0, miniw, minih);
		for (int i = 0; i < minimarks.length; i++) {
			minimark(minimarks[i][0], minimarks[i][1], minimarks[i][2], x0, y0);
		}
		for (int i = 1; canvas.rolem.spritebox != null && i < RoleManager.BOXMAX; i++) {
			Sprite s = canvas.rolem.spritebox[i];
			if (s != null && s.spriteType == RoleManager.T_ENEMY) {
				minimark(s.spritex, s.spritez, 0xe02020, x0, y0);
			}
		}
		minimark(player.spritex, player.spritez, 0xffffff, x0, y0);
		canvas.drawString("点击返回", 320, 260, 17, 0x573e32);
	}

	void minimark(int x, int z, int color, int x0, int y0) {
		canvas.fillRect(color, x0 + x * miniw / mapw - 4,
				y0 + (z - bandtop) * (minih - 8) / Math.max(1, bandbottom - bandtop), 8, 8);
	}

	public void minimapKeyProcess() {
		if (Control.IsKeyDown(GAME_KEY_ANY)) {
			canvas.changeGameState(3);
		}
	}

	public void clearFight() {
		mapimage = null;
		mapmodules = null;
		weatherdata = null;
		isEventPlaying = false;
	}

	// ==================== village maps and the world map (issue 4) ====================

	boolean isRPGEventPlaying;
	int wholemapselectedindex;

	public void readRPGMapdata(int index) {
		mapindex = (byte) index;
		mapw = 640;
		maph = 360;
	}

	public void readRPGEventdata(int index) {
	}

	public void initRPGMiniMap() {
	}

	public void getRPGMapImage() {
	}

	public void drawPath() {
	}

	public void drawRPGMinimap() {
	}

	public void xunlu(int x, int y) {
	}

	public void runProcess(Sprite player) {
	}

	public void checkRPGEvent(Sprite player) {
	}

	public void RPGeventProcess(Sprite player) {
	}

	public void clearRPG() {
	}

	public void loadWholeMapRes() {
	}

	public void clearWholeMapRes() {
	}

	public void drawWholeMap() {
	}

	public void wholeMapKeyProcess() {
	}
}
