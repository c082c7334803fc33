package src;

import java.util.Vector;

import javax.microedition.lcdui.Image;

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
		Vector v = readFightLines("/data/maplist.data");
		for (int i = 0; i < v.size(); i++) {
			String[] s = (String[]) v.elementAt(i);
			mapmusicindex[Integer.parseInt(s[0])] = Byte.parseByte(s[1]);
		}
	}

	// ==================== fight maps ====================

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
	Image mapimage;
	short[] mapmodules;
	/** Minimap marks {x, y, colour} and the strip it draws on. */
	int[][] minimarks;
	int miniw, minih;
	/** Weather drops {x, y, speed} in screen space. */
	int[][] weatherdata;

	/** The lines of a text asset split at blanks, without empty and '#' lines. */
	static Vector readFightLines(String path) {
		Vector v = new Vector();
		String[] lines = Util.readLines(path);
		for (int i = 0; i < lines.length; i++) {
			v.addElement(lines[i].split("\\s+"));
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
		Vector v = readFightLines("/data/map" + index + ".data");
		if (v.size() == 0 && index != 1) {
			// no such fight map (an empty save): the new-game map
			readMapdata(1);
			return;
		}
		mapindex = (byte) index;
		Vector p = new Vector(), d = new Vector(), c = new Vector(),
				n = new Vector(), cn = new Vector();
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
		Vector v = readFightLines("/data/map" + mapindex + ".data"), e = new Vector(),
				t = new Vector();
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
		if (!isRPGMap) {
			canvas.fillRect(backcolor, 0, 0, WIDTH, HEIGHT);
		}
	}

	/** The village map's, or the fight map's pieces (none once clearFight has dropped them). */
	public void drawMap(int layer) {
		if (isRPGMap) {
			drawRPGMap(layer);
			return;
		}
		for (int i = 0; mapimage != null && i < mapplace.length; i++) {
			int[] p = mapplace[i];
			if (p[0] == layer) {
				int m = p[1] * 5;
				for (int c = 0; c < p[4]; c++) {
					canvas.drawModule(mapimage, 0, 0, LT, TRANS_NONE, p[2] + c * p[5], p[3], 0, mapmodules[m],
							mapmodules[m + 1], mapmodules[m + 2], mapmodules[m + 3], mapmodules[m + 4]);
				}
			}
		}
	}

	/** Ends an event once its tishi or talk is over, then looks for the next one. */
	public void eventProcess(Sprite player) {
		if (isEventPlaying && canvas.gamestate == GAMESTATE_FIGHT && !canvas.logic.isshowtishi) {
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
			weatherdata[i] = new int[] { Util.getARandomInt(680), Util.getARandomInt(HEIGHT), 1 + Util.getARandomInt(3) };
		}
	}

	public void weatherProcess() {
		for (int i = 0; weatherdata != null && i < weatherdata.length; i++) {
			int[] w = weatherdata[i];
			w[0] -= weather == 1 ? 4 : (canvas.publiccounter + i) % 3 - 1;
			w[1] += weather == 1 ? 14 + w[2] * 2 : w[2];
			if (w[1] > HEIGHT || w[0] < -10) {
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
		if (isRPGMap) {
			drawRPGBigMap();
			return;
		}
		int x0 = 40, y0 = 160 - minih / 2;
		canvas.fillRect(0x573e32, 20, 60, 600, 240);
		canvas.fillRect(0xddcc89, 23, 63, 594, 234);
		canvas.drawString(mapname, 320, 75, HT, 0x573e32);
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
		canvas.drawString("点击返回", 320, 260, HT, 0x573e32);
	}

	void minimark(int x, int z, int color, int x0, int y0) {
		canvas.fillRect(color, x0 + x * miniw / mapw - 4,
				y0 + (z - bandtop) * (minih - 8) / Math.max(1, bandbottom - bandtop), 8, 8);
	}

	public void minimapKeyProcess() {
		if (isRPGMap) {
			RPGBigMapKeyProcess();
		} else if (Control.IsKeyDown(GAME_KEY_ANY)) {
			canvas.changeGameState(GAMESTATE_FIGHT);
		}
	}

	public void clearFight() {
		mapimage = null;
		mapmodules = null;
		weatherdata = null;
		isEventPlaying = false;
	}

	// ==================== village maps and the world map ====================

	boolean isRPGEventPlaying;
	int wholemapselectedindex;

	/** True while a village map is loaded: drawMap and the minimap then show it. */
	boolean isRPGMap;
	final int CELL = 40;
	String rpgmapname;
	/** The village map by [row][column]: . grass = road (walkable), # wall T tree ~ water. */
	char[][] rpgtiles;
	/** Where one cannot walk: the blocking tiles and the cells of NPCs and chests. */
	boolean[][] rpgblock;
	/** Rows of village.data for this map: N {cx cy kind face talk show}, C {cx cy item count, chest
	 * number}, D {cx cy kind target tdoor ax ay}, E {cx cy w h kind id, event number}. */
	short[][] rpgnpcdata, rpgchestdata, rpgdoordata, rpgeventdata;
	String[] rpgnpcname;
	/** Village events already run, by event number; kept by the save. */
	byte[] rpgeventdone = new byte[16];
	/** The way a tap asked for: map points {x, y} (cell foot points) from the first step to the goal. */
	short[][] rpgpath;
	int rpgpathindex;
	/** The state the way was asked for in (2 the village, 15 the vegetable field). */
	byte rpgpathstate;
	int[] rpgminimap;
	Vector villagelines;
	Image[] rpgimages;
	short[] rpgmodules;
	short[][] rpgframes;
	byte[][] rpgactions;

	/** The lines of a data file without comments and empty lines. */
	static Vector readLines(String path) {
		Vector v = new Vector();
		String[] lines = Util.readLines(path);
		for (int i = 0; i < lines.length; i++) {
			v.addElement(lines[i]);
		}
		return v;
	}

	/** The art of the villages and the world map, loaded once. */
	void loadRPGArt() {
		if (rpgimages == null) {
			Util.readActData("/data/rpg.data");
			rpgmodules = Util.modules;
			rpgframes = Util.frames;
			rpgactions = Util.actions;
			Util.clearActdata();
			rpgimages = new Image[] { Util.createImage("/role/rpg.png") };
		}
	}

	/** The rows tagged tag of village map index: numbers with the tag's running number over the
	 * whole file last (G rows as their text; N names go to rpgnpcname). */
	Vector readRPGLines(int index, char tag) {
		if (villagelines == null) {
			villagelines = readLines("/data/village.data");
		}
		Vector out = new Vector();
		Vector names = new Vector();
		int cur = -1;
		int no = 0;
		for (int i = 0; i < villagelines.size(); i++) {
			String[] p = ((String) villagelines.elementAt(i)).split("\\s+");
			if (p[0].equals("V")) {
				cur = Integer.parseInt(p[1]);
				if (cur == index) {
					rpgmapname = p[2];
				}
			} else if (p[0].charAt(0) == tag) {
				if (cur == index) {
					if (tag == 'G') {
						out.addElement(p[1]);
					} else {
						short[] r = new short[p.length];
						for (int j = 1; j < p.length; j++) {
							if (tag == 'N' && j == 7) {
								names.addElement(p[j]);
							} else {
								r[j - 1] = Short.parseShort(p[j]);
							}
						}
						r[p.length - 1] = (short) no;
						out.addElement(r);
					}
				}
				no++;
			}
		}
		if (tag == 'N') {
			rpgnpcname = new String[names.size()];
			names.copyInto(rpgnpcname);
		}
		return out;
	}

	static short[][] rows(Vector v) {
		short[][] r = new short[v.size()][];
		v.copyInto(r);
		return r;
	}

	public void readRPGMapdata(int index) {
		mapindex = (byte) index;
		isRPGMap = true;
		rpgpath = null;
		Vector g = readRPGLines(index, 'G');
		rpgtiles = new char[g.size()][];
		rpgblock = new boolean[g.size()][];
		for (int r = 0; r < rpgtiles.length; r++) {
			rpgtiles[r] = ((String) g.elementAt(r)).toCharArray();
			rpgblock[r] = new boolean[rpgtiles[r].length];
			for (int c = 0; c < rpgtiles[r].length; c++) {
				rpgblock[r][c] = "#T~".indexOf(rpgtiles[r][c]) >= 0;
			}
		}
		mapw = rpgtiles[0].length * CELL;
		maph = rpgtiles.length * CELL;
		rpgnpcdata = rows(readRPGLines(index, 'N'));
		rpgchestdata = rows(readRPGLines(index, 'C'));
		rpgdoordata = rows(readRPGLines(index, 'D'));
		for (int i = 0; i < rpgchestdata.length; i++) {
			rpgblock[rpgchestdata[i][1]][rpgchestdata[i][0]] = true;
		}
		for (int i = 0; i < rpgnpcdata.length; i++) {
			if (rpgnpcdata[i][5] == 0) {
				rpgblock[rpgnpcdata[i][1]][rpgnpcdata[i][0]] = true;
			}
		}
	}

	public void readRPGEventdata(int index) {
		rpgeventdata = rows(readRPGLines(index, 'E'));
		isRPGEventPlaying = false;
	}

	/** Whether the map point x, y can be walked on. */
	boolean canWalk(int x, int y) {
		return x >= 0 && y >= 0 && x < mapw && y < maph && !rpgblock[y / CELL][x / CELL];
	}

	static final int[] TILECOLOR = { 0x6fae4f, 0xd8c08a, 0x6a4a2a, 0x2f6a2f, 0x3f7fc8 };

	/** The corner minimap: 4 pixels a cell, half see-through. */
	public void initRPGMiniMap() {
		int w = rpgtiles[0].length * 4;
		rpgminimap = new int[w * rpgtiles.length * 4];
		for (int i = 0; i < rpgminimap.length; i++) {
			rpgminimap[i] = 0xc0000000 | TILECOLOR[".=#T~".indexOf(rpgtiles[i / w / 4][i % w / 4])];
		}
	}

	public void getRPGMapImage() {
		loadRPGArt();
	}

	/** Layer 0 the ground of the cells in view, layer 1 the roofs and tree tops over the actors. */
	void drawRPGMap(int layer) {
		int c0 = canvas.camera.getX() / CELL;
		int r0 = canvas.camera.getY() / CELL;
		for (int r = Math.max(0, r0); r < rpgtiles.length && r <= r0 + 10; r++) {
			for (int c = Math.max(0, c0); c < rpgtiles[r].length && c <= c0 + 16; c++) {
				int f = ".=#~T".indexOf(rpgtiles[r][c]);
				if (layer == 1) {
					f = f == 2 ? 5 : f == 4 ? 6 : -1;
				}
				if (f >= 0) {
					canvas.drawFrame(rpgimages, rpgmodules, rpgframes, f, c * CELL, r * CELL, LT);
				}
			}
		}
	}

	/** Marks the way left to walk and its goal. */
	public void drawPath() {
		if (rpgpath != null) {
			for (int i = rpgpathindex; i < rpgpath.length - 1; i++) {
				canvas.fillArc(0xffe14a, rpgpath[i][0] - 4, rpgpath[i][1] - 4, 8, 8, 0, 360);
			}
			short[] e = rpgpath[rpgpath.length - 1];
			canvas.drawFrame(canvas.chumoimage2, canvas.chumomodules2, canvas.chumoframes2,
					canvas.chumoactions2[0][canvas.publiccounter / 2 % 3 * 2], e[0], e[1], LT);
		}
	}

	/** The minimap in the top left corner: the map, doors (blue), NPCs (yellow), the player (red). */
	public void drawRPGMinimap() {
		if (rpgminimap != null) {
			int w = rpgtiles[0].length * 4;
			canvas.g.drawRGB(rpgminimap, 0, w, 4, 30, w, rpgtiles.length * 4, true);
			drawMapMarks(4, 30, 4, 3);
		}
	}

	void drawMapMarks(int x, int y, int s, int d) {
		for (int i = 0; i < rpgdoordata.length; i++) {
			canvas.fillRect(0x2040ff, x + rpgdoordata[i][0] * s, y + rpgdoordata[i][1] * s, s, s);
		}
		Sprite[] npc = canvas.rolem.RPGnpcbox;
		for (int i = 0; npc != null && i < npc.length; i++) {
			if (npc[i].isdrawsprite) {
				canvas.fillRect(0xffe000, x + npc[i].spritex * s / CELL - d / 2, y + npc[i].spritez * s
						/ CELL - d, d, d);
			}
		}
		Sprite p = canvas.rolem.RPGplayerbox;
		canvas.fillRect(0xff2020, x + p.spritex * s / CELL - d / 2, y + p.spritez * s / CELL - d, d + 1,
				d + 1);
	}

	/** The whole village map in state 8 (opened by the map icon). */
	void drawRPGBigMap() {
		canvas.fillRect(0x20180f, 0, 0, WIDTH, HEIGHT);
		int s = Math.min(600 / rpgtiles[0].length, 290 / rpgtiles.length);
		int x = 320 - rpgtiles[0].length * s / 2;
		int y = 50;
		for (int r = 0; r < rpgtiles.length; r++) {
			for (int c = 0; c < rpgtiles[r].length; c++) {
				canvas.fillRect(TILECOLOR[".=#T~".indexOf(rpgtiles[r][c])], x + c * s, y + r * s, s, s);
			}
		}
		drawMapMarks(x, y, s, 8);
		Sprite[] npc = canvas.rolem.RPGnpcbox;
		for (int i = 0; i < npc.length; i++) {
			if (npc[i].isdrawsprite) {
				canvas.drawcolorstring(rpgnpcname[i], x + npc[i].spritex * s / CELL, y + npc[i].spritez
						* s / CELL, HT, 0xffffff, 0);
			}
		}
		canvas.drawcolorstring(rpgmapname, 320, 10, HT, 0xffffff, 0);
	}

	void RPGBigMapKeyProcess() {
		if (Control.IsKeyDown(GAME_KEY_0 | KeyOK | KeyCancel | KeyFire)) {
			canvas.changeGameState(GAMESTATE_VILLAGE);
		}
	}

	/** Finds the way on the walk grid from the player to the tapped screen point (or as near to it
	 * as one can get) and starts walking it; in the vegetable field (state 15) the way is straight. */
	public void xunlu(int x, int y) {
		Sprite p = canvas.rolem.RPGplayerbox;
		rpgpath = null;
		rpgpathindex = 0;
		rpgpathstate = canvas.gamestate;
		x += canvas.camera.getX();
		y += canvas.camera.getY();
		if (canvas.gamestate == GAMESTATE_MINIGAME2) {
			rpgpath = new short[][] { { (short) x, (short) y } };
			return;
		}
		int cols = rpgtiles[0].length;
		int n = cols * rpgtiles.length;
		int goal = Math.min(rpgtiles.length - 1, Math.max(0, y / CELL)) * cols
				+ Math.min(cols - 1, Math.max(0, x / CELL));
		int start = p.spritez / CELL * cols + p.spritex / CELL;
		int[] prev = new int[n];
		int[] queue = new int[n];
		for (int i = 0; i < n; i++) {
			prev[i] = -1;
		}
		prev[start] = start;
		queue[0] = start;
		int head = 0;
		int tail = 1;
		int best = start;
		while (head < tail) {
			int c = queue[head++];
			if (dist(c, goal, cols) < dist(best, goal, cols)) {
				best = c;
			}
			for (int k = 0; k < 4; k++) {
				int cx = c % cols + (k == 0 ? 1 : k == 1 ? -1 : 0);
				int cy = c / cols + (k == 2 ? 1 : k == 3 ? -1 : 0);
				if (cx >= 0 && cy >= 0 && cx < cols && cy < rpgtiles.length && !rpgblock[cy][cx]
						&& prev[cy * cols + cx] < 0) {
					prev[cy * cols + cx] = c;
					queue[tail++] = cy * cols + cx;
				}
			}
		}
		int len = 0;
		for (int c = best; c != start; c = prev[c]) {
			len++;
		}
		if (len > 0) {
			rpgpath = new short[len][];
			for (int c = best; c != start; c = prev[c]) {
				rpgpath[--len] = new short[] { (short) (c % cols * CELL + 20), (short) (c / cols * CELL + 32) };
			}
		}
	}

	static int dist(int a, int b, int cols) {
		return Math.abs(a % cols - b % cols) + Math.abs(a / cols - b / cols);
	}

	/** Walks the player along the way, 8 pixels a frame, point by point (a point it can't get
	 * nearer to counts as reached). */
	public void runProcess(Sprite player) {
		if (rpgpathstate != canvas.gamestate) {
			rpgpath = null;
		}
		if (rpgpath != null && player != null) {
			int ox = player.spritex;
			int oz = player.spritez;
			int dx = Math.max(-8, Math.min(8, rpgpath[rpgpathindex][0] - ox));
			int dy = Math.max(-8, Math.min(8, rpgpath[rpgpathindex][1] - oz));
			if (canvas.gamestate == GAMESTATE_MINIGAME2) {
				player.spritex += dx;
				player.spritez += dy;
			} else {
				canvas.rolem.moveRPGPlayer(dx, dy);
			}
			if ((player.spritex == ox && player.spritez == oz || player.spritex == rpgpath[rpgpathindex][0]
					&& player.spritez == rpgpath[rpgpathindex][1]) && ++rpgpathindex == rpgpath.length) {
				rpgpath = null;
			}
		}
	}

	/** Starts the event of the cell the player stands on, once. */
	public void checkRPGEvent(Sprite player) {
		int cx = player.spritex / CELL;
		int cy = player.spritez / CELL;
		for (int i = 0; i < rpgeventdata.length; i++) {
			short[] e = rpgeventdata[i];
			if (rpgeventdone[e[6]] == 0 && cx >= e[0] && cy >= e[1] && cx < e[0] + e[2]
					&& cy < e[1] + e[3]) {
				rpgeventdone[e[6]] = 1;
				isRPGEventPlaying = true;
				rpgpath = null;
				if (e[4] == 0) {
					canvas.logic.startTalk(e[5]);
				} else {
					canvas.logic.startAside(e[5]);
				}
				return;
			}
		}
	}

	/** An event ends when the village is back; until then taps don't walk. */
	public void RPGeventProcess(Sprite player) {
		if (canvas.gamestate == GAMESTATE_VILLAGE) {
			if (isRPGEventPlaying) {
				isRPGEventPlaying = false;
			} else {
				checkRPGEvent(player);
			}
		}
	}

	public void clearRPG() {
		isRPGMap = false;
		isRPGEventPlaying = false;
		rpgtiles = null;
		rpgblock = null;
		rpgpath = null;
		rpgminimap = null;
		rpgnpcdata = null;
		rpgchestdata = null;
		rpgdoordata = null;
		rpgeventdata = null;
	}

	/** World map places by layout 12 index: kind (1 village, 0 fight), map, door; and names. */
	byte[][] placedata;
	String[] placename;
	/** Where the world map was opened from: the load row (4 fight, 5 village) and the map. */
	byte wholemapfrom, wholemapfrommap;

	public void loadWholeMapRes() {
		loadRPGArt();
		Vector v = readLines("/data/world.data");
		placedata = new byte[v.size()][3];
		placename = new String[v.size()];
		wholemapfrom = canvas.loadindex;
		wholemapfrommap = mapindex;
		wholemapselectedindex = 0;
		for (int i = 0; i < placedata.length; i++) {
			String[] p = ((String) v.elementAt(i)).split("\\s+");
			for (int j = 0; j < 3; j++) {
				placedata[i][j] = Byte.parseByte(p[j + 1]);
			}
			placename[i] = p[4];
			if (placedata[i][0] == (wholemapfrom == 5 ? 1 : 0) && placedata[i][1] == mapindex) {
				wholemapselectedindex = i;
			}
		}
	}

	public void clearWholeMapRes() {
		placedata = null;
		placename = null;
	}

	public void drawWholeMap() {
		canvas.fillRect(0x2a5080, 0, 0, WIDTH, HEIGHT);
		canvas.drawFrame(rpgimages, rpgmodules, rpgframes, 15, 0, 0, LT);
		for (int i = 0; i < placedata.length; i++) {
			int[] a = Control.pointerArea[12][i];
			int x = a[0] + a[2] / 2;
			int y = a[1] + a[3] / 2 + 8;
			if (i == wholemapselectedindex) {
				canvas.drawFrame(rpgimages, rpgmodules, rpgframes, 18, x, y, LT);
			}
			canvas.drawFrame(rpgimages, rpgmodules, rpgframes, placedata[i][0] == 1 ? 16 : 17, x, y,
					LT);
			canvas.drawcolorstring(placename[i], x, y + 2, HT, i == wholemapselectedindex ? 0xffe14a
					: 0xffffff, 0);
		}
	}

	/** Arrows choose, OK (or a second tap) travels there, back returns where the player came from. */
	public void wholeMapKeyProcess() {
		if (Control.IsKeyDown(KeyLeft | KeyUp)) {
			wholemapselectedindex = (wholemapselectedindex + placedata.length - 1) % placedata.length;
		} else if (Control.IsKeyDown(KeyRight | KeyDown)) {
			wholemapselectedindex = (wholemapselectedindex + 1) % placedata.length;
		} else if (Control.IsKeyDown(KeyOK | KeyFire)) {
			byte[] p = placedata[wholemapselectedindex];
			nextmapindex = p[1];
			nextdoorindex = p[2];
			if (p[0] == 1) {
				canvas.loadGameState(GAMESTATE_VILLAGE, 7);
			} else {
				canvas.loadGameState(GAMESTATE_MINIMAP, 6);
			}
		} else if (Control.IsKeyDown(KeyCancel)) {
			nextmapindex = wholemapfrommap;
			if (wholemapfrom == 5) {
				canvas.loadGameState(GAMESTATE_VILLAGE, 7);
			} else {
				canvas.loadGameState(GAMESTATE_FIGHT, 6);
			}
		}
	}
}
