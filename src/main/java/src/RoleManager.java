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

	public void initRPGPlayer() {
	}

	public void initRPGNpc() {
	}

	public void initRPGChest() {
	}

	public void initRPGDoor() {
	}

	public void setRPGPlayerPosbyDoor() {
	}

	public void RPGKeyProcess() {
		canvas.logic.topBarKeyProcess();
	}

	public void RPGProcess() {
	}

	public void RPGpaixuProcess() {
	}

	public void drawRPGChest() {
	}

	public void drawRPGDoor() {
	}

	public void drawRPGSpritebox(byte layer) {
	}

	public void drawRPGSpriteFace() {
	}

	public void drawJianpu() {
	}

	public void clearRPG() {
	}

	public void clearRPGplayer() {
	}
}
