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

	public MapManager(GameCanvas canvas) {
		this.canvas = canvas;
	}

	// ==================== fight maps (issue 3) ====================

	boolean isEventPlaying;

	public void readMapdata(int index) {
		mapindex = (byte) index;
		mapw = 640;
		maph = 360;
	}

	public void readEventdata(int index) {
	}

	public void readminimapdata() {
	}

	public void initminimap() {
	}

	public void getMapImage() {
	}

	public void fillBack() {
	}

	public void drawMap(int layer) {
		if (isRPGMap) {
			drawRPGMap(layer);
		}
	}

	public void eventProcess(Sprite player) {
	}

	public void checkEvent(Sprite player, int type) {
	}

	public void initWeatherdata() {
	}

	public void weatherProcess() {
	}

	public void drawWeather(int layer, Sprite player) {
	}

	public void drawminimap(Sprite player) {
		if (isRPGMap) {
			drawRPGBigMap();
		}
	}

	public void minimapKeyProcess() {
		if (isRPGMap) {
			RPGBigMapKeyProcess();
		}
	}

	public void clearFight() {
	}

	// ==================== village maps and the world map (issue 4) ====================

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
	java.util.Vector villagelines;
	javax.microedition.lcdui.Image[] rpgimages;
	short[] rpgmodules;
	short[][] rpgframes;
	byte[][] rpgactions;

	/** The lines of a data file without comments and empty lines. */
	static java.util.Vector readLines(String path) {
		java.util.Vector v = new java.util.Vector();
		try {
			java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
					Util.open(path), "UTF-8"));
			String l;
			while ((l = in.readLine()) != null) {
				l = l.trim();
				if (l.length() > 0 && l.charAt(0) != '#') {
					v.addElement(l);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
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
			rpgimages = new javax.microedition.lcdui.Image[] { Util.createImage("/role/rpg.png") };
		}
	}

	/** The rows tagged tag of village map index: numbers with the tag's running number over the
	 * whole file last (G rows as their text; N names go to rpgnpcname). */
	java.util.Vector readRPGLines(int index, char tag) {
		if (villagelines == null) {
			villagelines = readLines("/data/village.data");
		}
		java.util.Vector out = new java.util.Vector();
		java.util.Vector names = new java.util.Vector();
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

	static short[][] rows(java.util.Vector v) {
		short[][] r = new short[v.size()][];
		v.copyInto(r);
		return r;
	}

	public void readRPGMapdata(int index) {
		mapindex = (byte) index;
		isRPGMap = true;
		rpgpath = null;
		java.util.Vector g = readRPGLines(index, 'G');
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
					canvas.drawFrame(rpgimages, rpgmodules, rpgframes, f, c * CELL, r * CELL, 20);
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
					canvas.chumoactions2[0][canvas.publiccounter / 2 % 3 * 2], e[0], e[1], 20);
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
		canvas.fillRect(0x20180f, 0, 0, 640, 360);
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
						* s / CELL, 17, 0xffffff, 0);
			}
		}
		canvas.drawcolorstring(rpgmapname, 320, 10, 17, 0xffffff, 0);
	}

	void RPGBigMapKeyProcess() {
		if (Control.IsKeyDown(1 | KeyOK | KeyCancel | KeyFire)) {
			canvas.changeGameState(2);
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
		if (canvas.gamestate == 15) {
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
			if (canvas.gamestate == 15) {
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
		if (canvas.gamestate == 2) {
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
		java.util.Vector v = readLines("/data/world.data");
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
		canvas.fillRect(0x2a5080, 0, 0, 640, 360);
		canvas.drawFrame(rpgimages, rpgmodules, rpgframes, 15, 0, 0, 20);
		for (int i = 0; i < placedata.length; i++) {
			int[] a = Control.pointerArea[12][i];
			int x = a[0] + a[2] / 2;
			int y = a[1] + a[3] / 2 + 8;
			if (i == wholemapselectedindex) {
				canvas.drawFrame(rpgimages, rpgmodules, rpgframes, 18, x, y, 20);
			}
			canvas.drawFrame(rpgimages, rpgmodules, rpgframes, placedata[i][0] == 1 ? 16 : 17, x, y,
					20);
			canvas.drawcolorstring(placename[i], x, y + 2, 17, i == wholemapselectedindex ? 0xffe14a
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
				canvas.loadGameState(2, 7);
			} else {
				canvas.loadGameState(8, 6);
			}
		} else if (Control.IsKeyDown(KeyCancel)) {
			nextmapindex = wholemapfrommap;
			if (wholemapfrom == 5) {
				canvas.loadGameState(2, 7);
			} else {
				canvas.loadGameState(3, 6);
			}
		}
	}
}
