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
	}

	public void minimapKeyProcess() {
	}

	public void clearFight() {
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
