/*
 * Runs the game on a full-screen MIDP canvas, with one worker thread that loops read keys, advance
 * logic, repaint, then sleep until the frame has lasted about 80 ms. The byte gamestate picks the
 * branch taken in gameKeyProcess, gameProcess and paint. State changes go through changeGameState,
 * or through loadGameState, which runs one resdata step per frame before entering the target
 * state. Touch input is hit-tested against Control.pointerArea rows chosen each frame by
 * setTouchScreenState and turned into Control key codes, so touch and keys share one path. Drawing
 * helpers write to the Graphics of the current paint call, and most image helpers add the
 * transx/transy offset set by translate. Apis calls onStartGame to begin a session, and the score
 * is submitted through mHandler when a load ends in the menu.
 */
package src;

import android.os.Handler;
import android.os.Message;

import com.tom.pkgame.apis.Apis;
import com.tom.pkgame.apis.CpInvokeOnGameEnd;
import com.tom.pkgame.apis.PKGameListener;

import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CwaActivity;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameData and the PKGameListener callbacks are mixed into the canvas, so the constants and the
 * Apis start callback work on the same fields as the frame loop. The loop body run by the thread
 * from gamestart is run.
 */
public class GameCanvas extends Canvas implements Runnable, GameData,
		PKGameListener {

	
	/**
	 * Score for the current Apis session. onStartGame resets it to 0, addjifen raises it by 10 up
	 * to 1080, and gameOver submits it when loadLogic finishes a load into the menu and posts
	 * message 0 to mHandler.
	 */
	public short jifen;

	/**
	 * Static, so one pending end-of-game callback is shared by every canvas. onStartGame stores it
	 * and gameOver clears it after one submitScore, so each start submits at most one score.
	 */
	public static CpInvokeOnGameEnd cpinvoke;

	
	/**
	 * Only rms, sound and logo are built in the constructor. menu, logic, mapm, rolem and camera
	 * are created by createres while row 0 of resdata loads, so they are null until that load has
	 * run those steps.
	 */
	GameMidlet midlet;
	GameLogic logic;
	Menu menu;
	MapManager mapm;
	RoleManager rolem;
	GameRMS rms;
	Sound sound;
	Logo logo;
	Camera camera;

	
	/**
	 * Chooses what gameKeyProcess, gameProcess and paint do each frame. It is written by
	 * changeGameState, loadGameState, loadGameStateAside, the pause check in run, and
	 * callKeyProcess.
	 */
	byte gamestate;
	/**
	 * run loops while this is true. quitGame clears it; the current frame finishes, and
	 * destroyGame then runs on the game thread.
	 */
	boolean isrunning;
	/**
	 * One row of WIDTH ARGB pixels. drawSwitchScreen draws it HEIGHT times to cover the screen, so
	 * one int per column is enough for a uniform overlay whose alpha switchScreenProcess ramps.
	 */
	int[] screendata;
	
	/**
	 * 0 draws the progress bar and tip and runs one load step every frame. 1 draws the aside and
	 * runs a step only when logic.asidecounter is -1.
	 */
	byte loadingstate;

	
	/**
	 * The Graphics passed to the latest paint call. Every helper below draws through it, so they
	 * must be called from within paint, directly or through a draw method.
	 */
	Graphics g;

	byte startmode;
	/**
	 * First byte of record 6, read by onStartGame to pick the continue row.
	 */
	byte savegamestate;
	/**
	 * Set by hideNotify. run turns it into the pause state at the start of the next frame that is
	 * not loading.
	 */
	boolean isCalled;
	/**
	 * While true, createMusic loads track 5 whatever id it is asked for.
	 */
	boolean istongguan;
	/**
	 * The gamestate saved when run enters the pause state; callKeyProcess restores it.
	 */
	byte callstate;
	/**
	 * Time marks of the current frame, used to work out how long run sleeps.
	 */
	long starttime;
	long frametime;
	byte commandtime;
	byte delaytime;

	// text colours selected by "$n" markers in strings
	final int[] colorlist = { 16646122, 6674541, 4044011, 11689977, 16359727,
			15348043, 16777215, 0 };

	
	/**
	 * Target frame length in milliseconds. When the work of a frame fits, the loop runs about 12.5
	 * frames a second.
	 */
	final int SLEEPINGTIME = 80;

	
	/**
	 * Step codes that createres carries out, one per frame, as listed in resdata rows. Codes 0 to
	 * 36 build or clear resources; codes 92 to 100 only set loadmusicindex, which loadLogic uses
	 * after the last step of a row.
	 */
	final byte 初始menu = 0;
	final byte 初始logic = 1;
	final byte 初始mapm = 2;
	final byte 初始rolem = 3;
	final byte 清空战斗资源 = 4;
	final byte 创建当前敌人资源 = 5;
	final byte 初始战斗主角 = 6;
	final byte 初始rolebox = 7;
	final byte 初始rolem数据 = 8;
	final byte 载入战斗地图 = 9;
	final byte 载入RPG地图 = 10;
	final byte 初始镜头 = 11;
	final byte 初始打击特效 = 12;
	final byte 初始弹出数字 = 13;
	final byte 初始logic数据 = 14;
	final byte 初始RPG主角 = 15;
	final byte 新游戏 = 16;
	final byte 初始RPGNPC = 17;
	final byte 清空RPG资源 = 18;
	final byte 初始RPG主角位置 = 19;
	final byte 载入武器资源 = 20;
	final byte 初始战斗NPC = 21;
	final byte 清空menu = 22;
	final byte 载入门资源 = 23;
	final byte 载入物品图标 = 24;
	final byte 载入表情 = 25;
	final byte 初始战斗主角位置 = 26;
	final byte 载入世界地图资源 = 27;
	final byte 清空世界地图资源 = 28;
	final byte 载入小游戏资源 = 29;
	final byte 清空RPG主角资源 = 30;
	final byte 继续游戏战斗初始 = 31;
	final byte 继续游戏RPG初始 = 32;
	final byte 清空当前敌人资源 = 33;
	final byte 清空类资源 = 34;
	final byte 载入比武场地图 = 35;
	final byte 预告中预览武器 = 36;
	final byte 结局音乐 = 92;
	final byte 战斗音乐 = 93;
	final byte 村庄音乐 = 94;
	final byte 封面音乐 = 95;
	final byte 清空logo = 96;
	final byte 初始菜单资源 = 97;
	final byte 读取存档 = 98;
	final byte 载入UI = 99;
	final byte 无音乐 = 100;

	// transform used when a module is drawn mirrored (faceto == 1)
	final byte[] transtable = { 2, 3, 0, 1, 5, 4, 7, 6 };

	/**
	 * Load sequences indexed by the loadindex given to loadGameState. loadLogic runs one entry per
	 * frame, in order, and every row ends with a music code. Order matters: row 0 creates camera
	 * before the steps that use it, and creates logic, mapm and rolem before their data steps.
	 * Rows used in this class: 0 by choicMusicKeyProcess, 1 for a new game, 10 and 11 for
	 * continue, 12 from a fight to the menu, and 2 to 9 and 15 from switchScreenProcess. A row of
	 * n entries takes n+1 frames, the last of which enters the target state.
	 */
	final byte[][] resdata = {
			
			{ 清空logo, 初始镜头, 初始logic, 初始mapm, 初始rolem, 初始menu, 载入UI, 初始菜单资源,
					初始logic数据, 载入物品图标, 载入表情, 初始打击特效, 初始弹出数字, 初始rolem数据,
					初始战斗主角, 载入门资源, 封面音乐 },
			
			{ 清空menu, 初始rolebox, 载入战斗地图, 初始战斗NPC, 创建当前敌人资源, 创建当前敌人资源,
					创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源, 新游戏,
					载入武器资源, 初始战斗主角位置, 战斗音乐 },
			
			{ 清空RPG资源, 载入RPG地图, 载入小游戏资源, 初始RPGNPC, 初始RPG主角位置, 村庄音乐 },
			
			{ 清空当前敌人资源, 初始rolebox, 载入战斗地图, 初始战斗NPC, 创建当前敌人资源,
					创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源,
					创建当前敌人资源, 初始战斗主角位置, 战斗音乐 },
			{ 清空战斗资源, 载入世界地图资源, 村庄音乐 },
			{ 清空RPG资源, 清空RPG主角资源, 载入世界地图资源, 村庄音乐 },
			{ 清空世界地图资源, 初始rolebox, 载入战斗地图, 初始战斗NPC, 创建当前敌人资源,
					创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源,
					创建当前敌人资源, 初始战斗主角位置, 战斗音乐 },
			{ 清空世界地图资源, 初始RPG主角, 载入RPG地图, 载入小游戏资源, 初始RPGNPC,
					初始RPG主角位置, 村庄音乐 },
			{ 清空RPG资源, 清空RPG主角资源, 初始rolebox, 载入战斗地图, 初始战斗NPC,
					创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源,
					创建当前敌人资源, 创建当前敌人资源, 初始战斗主角位置, 战斗音乐 },
			{ 清空战斗资源, 初始RPG主角, 载入RPG地图, 载入小游戏资源, 初始RPGNPC, 初始RPG主角位置,
					村庄音乐 },
			{ 清空menu, 读取存档, 初始rolebox, 载入战斗地图, 初始战斗NPC, 创建当前敌人资源,
					创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源,
					创建当前敌人资源, 载入武器资源, 继续游戏战斗初始, 战斗音乐 },
			{ 清空menu, 初始RPG主角, 读取存档, 载入RPG地图, 载入小游戏资源, 初始RPGNPC, 载入武器资源,
					继续游戏RPG初始, 村庄音乐 },
			{ 清空类资源, 初始logic, 初始mapm, 初始rolem, 初始menu, 初始菜单资源, 初始logic数据,
					初始rolem数据, 初始战斗主角, 封面音乐 },
			{ 清空RPG资源, 清空RPG主角资源, 初始rolebox, 载入比武场地图, 初始战斗NPC,
					创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源,
					创建当前敌人资源, 创建当前敌人资源, 初始战斗主角位置, 战斗音乐 },
			{ 清空当前敌人资源, 初始rolebox, 载入战斗地图, 初始战斗NPC, 创建当前敌人资源,
					创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源, 创建当前敌人资源,
					创建当前敌人资源, 预告中预览武器, 初始战斗主角位置, 战斗音乐 },
			{ 清空战斗资源, 初始RPG主角, 载入RPG地图, 载入小游戏资源, 初始RPGNPC, 载入武器资源,
					初始RPG主角位置, 村庄音乐 }, };

	/**
	 * Settings come from an Android asset properties file. If the file can't be opened, the
	 * exception is printed and every key falls back to "000".
	 */
	public GameCanvas(GameMidlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;

		
		Properties info = new Properties();
		try (InputStream input = CwaActivity.getInstance().getAssets().open(
				"tompkgame.properties")) {
			info.load(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "000" parses to 0. A value that is not a number throws NumberFormatException out of the
		// constructor.
		int freeCount = Integer.parseInt(info.getProperty(
				"tompkgamefreecount", "000"));
		String cpid = info.getProperty("tompkgamecpid", "000");
		String gameid = info.getProperty("tompkgamegameid", "000");
		String channelid = info.getProperty("tompkgamechannelid", "000");
		String version = info.getProperty("tompkgameversion", "000");

		// Registers this canvas with Apis before the loop starts, so onStartGame can arrive at any
		// later point.
		Apis.getInstance().init(CwaActivity.getInstance(), freeCount, cpid,
				gameid, channelid, version);
		Apis.getInstance().setGameListener(this);

		// The record store name must stay the same for saves to be found again.
		rms = new GameRMS("shws3");
		sound = new Sound();

		logo = new Logo(this);
		// The loading image is needed by drawLoading, and the logo state can reach a load before
		// row 0 has run.
		initloading();

		// screendata starts all zero, which is fully transparent, until startSwitchScrren or
		// showbossdeath fills it.
		screendata = new int[WIDTH];
		dimscreendata = new int[WIDTH];
		// 0x66000000 is black at alpha 0x66.
		for (int i = 0; i < dimscreendata.length; i++) {
			dimscreendata[i] = 0x66000000;
		}

		// Set the state before gamestart, because the new thread may run its first frame right
		// away.
		gamestate = GAMESTATE_LOGO;
		gamestart();
	}

	/**
	 * Each call starts one more thread running run. The constructor already calls it once, so a
	 * second call while isrunning is true would run two loops over the same state.
	 */
	public void gamestart() {
		isrunning = true;
		new Thread(this).start();
	}

	/**
	 * Called through repaint/serviceRepaints from run. It resets font and clip and clears to
	 * black, draws the scene for gamestate, then draws the transition overlay on top.
	 */
	protected void paint(Graphics g) {
		
		this.g = g;
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.setClip(0, 0, WIDTH, HEIGHT);
		fillRect(0, 0, 0, WIDTH, HEIGHT);

		// Logo, loading and boss-death frames draw only through their own method. The village,
		// fight and mini-game states draw the map scene first and the overlays over it.
		switch (gamestate) {
		case GAMESTATE_LOGO:
			logo.drawLogo();
			break;
		case GAMESTATE_MENU:
			menu.drawMenu();
			break;
		case GAMESTATE_VILLAGE:
			drawVillage();
			drawmoveword();
			mapm.drawRPGMinimap();
			logic.showchengjiu();
			// The on-screen buttons are hidden while an RPG event is playing.
			if (mapm.isRPGEventPlaying == false) {
				drawPointerkey();
			}
			break;
		case GAMESTATE_FIGHT:
			drawFight();
			logic.showchengjiu();
			break;
		case GAMESTATE_LOADING:
			drawLoading();
			break;
		case GAMESTATE_TALK:
			// The talk box is drawn over a frozen copy of the scene it came from. Only the village
			// and fight scenes are drawn; other origins show the black clear.
			switch (lastgamestate) {
			case GAMESTATE_VILLAGE:
				drawVillage();
				break;
			case GAMESTATE_FIGHT:
				drawFight();
				break;
			}
			// Shifts the talk box by the negative camera shake for the length of drawTalk, then
			// undoes it. Only helpers that add transx/transy honour the shift.
			translate(-camera.shakex, -camera.shakey);
			logic.drawTalk();
			translate(camera.shakex, camera.shakey);
			break;
		case GAMESTATE_UI:
			logic.drawUi();
			logic.drawtishi();
			break;
		case GAMESTATE_MINIMAP:
			mapm.drawminimap(rolem.playerbox);
			break;
		case GAMESTATE_MUSIC:
			drawChoicMusic();
			break;
		case GAMESTATE_CALL:
			drawCall();
			break;
		case GAMESTATE_ASIDE:
			logic.drawaside();
			break;
		case GAMESTATE_WHOLEMAP:
			mapm.drawWholeMap();
			drawShenmiWord();
			logic.drawtishi();
			break;
		case GAMESTATE_MINIGAME0:
			drawVillage();
			logic.drawMiniGame0();
			if (logic.minigamestate == 1) {
				drawHejiu();
			}
			break;
		case GAMESTATE_MINIGAME1:
			drawVillage();
			logic.drawMiniGame1();
			break;
		case GAMESTATE_MINIGAME2:
			drawToucaiVillage();
			logic.drawMiniGame2(rolem.RPGplayerbox);
			if (logic.minigamestate == 1) {
				drawToucaitkey();
			}
			break;
		case GAMESTATE_BOSSDEATH:
			
			drawbossdeath();
			break;
		}
		// Drawn last so the fade covers everything, including the HUD.
		drawSwitchScreen();
		
		// Resets the offset so a translate pair left unbalanced in this frame does not carry into
		// the next one.
		transx = 0;
		transy = 0;
	}

	/**
	 * Frame order: input, logic, pause check, counter, paint, sleep. serviceRepaints blocks until
	 * the paint has run, so drawing never overlaps the next frame's logic. Any exception ends the
	 * loop, and destroyGame still runs because the catch is outside the loop.
	 */
	public void run() {
		try {
			while (isrunning) {
				starttime = System.currentTimeMillis();
				gameKeyProcess();
				gameProcess();
	
				// The pause is held back while loading so a resdata row is never interrupted
				// midway. isCalled stays set until the load ends.
				if (isCalled) {
					if (gamestate != GAMESTATE_LOADING) {
						isCalled = false;
						callstate = gamestate;
						gamestate = GAMESTATE_CALL;
						sound.closeMusic();
						Control.keyReleased();
					}
				}
	
				// Wraps from 99999 to 0. drawjiantou reads it to bob the arrows.
				publiccounter = ++publiccounter > 99999 ? 0 : publiccounter;
	
				repaint();
				serviceRepaints();
	
				// A white flash in a fight stretches each frame by 200 ms, to 280 ms, for as long
				// as isFlush is set.
				flushdelay = 0;
	
				if (isFlush) {
					if (gamestate == GAMESTATE_FIGHT) {
						flushdelay = 200;
					}
				}
	
				// Sleeps away what is left of the budget. Example: 30 ms of work with no flash
				// sleeps 50 ms; work that takes 90 ms does not sleep at all.
				frametime = System.currentTimeMillis() - starttime;
				if (frametime < SLEEPINGTIME + flushdelay) {
					Thread.sleep(SLEEPINGTIME + flushdelay - frametime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		destroyGame();
	}

	/**
	 * Chooses the touch layout. touchScreenState is the Control.pointerArea row hit-tested by
	 * pointerPressed. touchScreenDrawState is the row drawn by drawPointerkey and the mini-game pads.
	 * This runs every frame and on each changeGameState. touchScreenDrawState changes only for play
	 * layouts, so menus opened over play keep the play buttons drawn. A sub-state with no case
	 * keeps the previous layout. Every value assigned must be a valid pointerArea row.
	 */
	public void setTouchScreenState() {
		// Music and pause prompts use row 0.
		if (gamestate == GAMESTATE_MUSIC || gamestate == GAMESTATE_CALL) {
			touchScreenState = 0;
		} else if (gamestate == GAMESTATE_VILLAGE) {
			// An open prompt takes layout 3 for hit-testing, but touchScreenDrawState keeps the
			// play buttons under it.
			if (logic.isshowtishi) {
				touchScreenState = 3;
			} else {
				// ischumo, flipped by pointerPressed, switches between the two play layouts of
				// each scene: 1 and 38 in the village, 2 and 37 in a fight.
				if (ischumo) {
					touchScreenState = 1;
					touchScreenDrawState = 1;
				} else {
					touchScreenState = 38;
					touchScreenDrawState = 38;
				}
			}
		} else if (gamestate == GAMESTATE_FIGHT) {
			if (logic.isshowtishi) {
				touchScreenState = 3;
			} else {
				if (ischumo) {
					touchScreenState = 2;
					touchScreenDrawState = 2;
				} else {
					touchScreenState = 37;
					touchScreenDrawState = 37;
				}
			}
		} else if (gamestate == GAMESTATE_MENU) {
			// Menu sub-states map to fixed rows. Values with no case keep the last layout.
			switch (menu.menustate) {
			case 0:
				if (menu.iscommand) {
					touchScreenState = 5;
				} else {
					touchScreenState = 6;
				}
				break;
			case 1:
				touchScreenState = 7;
				break;
			case 2:
				touchScreenState = 8;
				break;
			case 3:
				touchScreenState = 9;
				break;
			case 4:
			case 5:
				touchScreenState = 10;
				break;
			}
		} else if (gamestate == GAMESTATE_UI) {
			if (logic.isshowtishi) {
				touchScreenState = 3;
			} else {
				// Each UI screen, and its command pop-up if one is open, has its own row. Most
				// paths use row 0 while a result or animation shows.
				switch (logic.uistate) {
				case 0:
					if (logic.systemmenustate == 0) {
						if (logic.iscommand) {
							if (logic.commandstate == 1) {
								touchScreenState = 0;
							} else if (logic.commandstate == 0) {
								touchScreenState = 15;
							}
						} else {
							touchScreenState = 14;
						}
					} else if (logic.systemmenustate == 1) {
						touchScreenState = 7;
					} else if (logic.systemmenustate == 2) {
						touchScreenState = 8;
					}
					break;
				case 1:
					if (logic.rolemenuselectedindex == 0) {
						touchScreenState = 16;
					} else if (logic.rolemenuselectedindex == 1) {
						if (logic.iscommand) {
							if (logic.commandstate == 0) {
								touchScreenState = 18;
							} else {
								touchScreenState = 0;
							}
						} else {
							touchScreenState = 17;
						}
					} else if (logic.rolemenuselectedindex == 2) {
						if (logic.iscommand) {
							if (logic.commandstate == 0) {
								if (logic.commandlist.length == 1) {
									touchScreenState = 20;
								} else if (logic.commandlist.length == 2) {
									touchScreenState = 19;
								}
							} else if (logic.commandstate == 3) {
								touchScreenState = 21;
							} else {
								touchScreenState = 0;
							}
						} else {
							touchScreenState = 17;
						}
					} else if (logic.rolemenuselectedindex == 3) {
						touchScreenState = 22;
					}
					break;
				case 2:
					switch (logic.duanzaostate) {
					case 0:
						if (logic.iscommand) {
							switch (logic.commandstate) {
							case 0:
								touchScreenState = 18;
								break;
							case 1:
							case 5:
								touchScreenState = 0;
								break;
							}
						} else {
							touchScreenState = 27;
						}
						break;
					case 1:
						if (logic.iscommand) {
							touchScreenState = 0;
						} else {
							touchScreenState = 0;
						}
						break;
					case 2:
						touchScreenState = 36;
						break;
					case 3:
						touchScreenState = 3;
						break;
					case 4:
						if (logic.iscommand) {
							switch (logic.commandstate) {
							case 0:
								touchScreenState = 5;
								break;
							case 2:
							case 5:
								touchScreenState = 3;
								break;
							}
						}
						break;
					}
					break;
				case 3:
				case 15:
				case 16:
				case 23:
					switch (logic.shoptypeselectedindex) {
					case 0:
						if (logic.iscommand) {
							switch (logic.commandstate) {
							case 0:
								touchScreenState = 21;
								break;
							case 1:
							case 2:
							case 3:
								touchScreenState = 0;
								break;
							}
						} else {
							touchScreenState = 17;
						}
						break;
					case 1:
						if (logic.iscommand) {
							switch (logic.commandstate) {
							case 0:
								touchScreenState = 21;
								break;
							case 1:
							case 2:
								touchScreenState = 0;
								break;
							}
						} else {
							touchScreenState = 17;
						}
						break;
					}
					break;
				case 4:
					switch (logic.missionuistate) {
					case 0:
						switch (logic.missionlableselectedindex) {
						case 0:
							touchScreenState = 24;
							break;
						case 1:
							if (logic.iscommand) {
								if (logic.commandstate == 0) {
									touchScreenState = 26;
								} else if (logic.commandstate == 1) {
									touchScreenState = 15;
								}
							} else {
								touchScreenState = 25;
							}
							break;
						}
						break;
					case 1:
						touchScreenState = 0;
						break;
					}
					break;
				case 5:
					switch (logic.hejiustate) {
					case 0:
						touchScreenState = 28;
						break;
					case 1:
					case 2:
						touchScreenState = 0;
						break;
					case 3:
						if (logic.iscommand) {
							touchScreenState = 31;
						} else {
							touchScreenState = 29;
						}
						break;
					}
					break;
				case 6:
				case 7:
					touchScreenState = 0;
					break;
				case 8:
					switch (logic.savestate) {
					case 0:
					case 3:
						touchScreenState = 5;
						break;
					case 1:
					case 2:
					case 5:
					case 6:
						touchScreenState = 3;
						break;
					}
					break;
				case 9:
					touchScreenState = 26;
					break;
				case 10:
					switch (logic.dubostate) {
					case 0:
						touchScreenState = 28;
						break;
					case 1:
					case 2:
						touchScreenState = 0;
						break;
					case 3:
						touchScreenState = 31;
						break;
					}
					break;
				case 11:
					switch (logic.toucaistate) {
					case 0:
						touchScreenState = 28;
						break;
					case 1:
					case 2:
						touchScreenState = 0;
						break;
					case 3:
						if (logic.iscommand) {
							touchScreenState = 31;
						} else {
							touchScreenState = 29;
						}
						break;
					}
					break;
				case 12:
					if (logic.iscommand) {
						touchScreenState = 5;
					} else {
						touchScreenState = 0;
					}
					break;
				case 13:
					touchScreenState = 28;
					break;
				case 14:
					switch (logic.shoptypeselectedindex) {
					case 0:
						if (logic.iscommand) {
							switch (logic.commandstate) {
							case 0:
							case 1:
							case 2:
								touchScreenState = 0;
								break;
							case 3:
								touchScreenState = 15;
								break;
							case 4:
								touchScreenState = 18;
								break;
							case 5:
								touchScreenState = 36;
								break;
							}
						} else {
							touchScreenState = 17;
						}

						break;
					case 1:
						if (logic.iscommand) {
							switch (logic.commandstate) {
							case 0:
								touchScreenState = 18;
								break;
							case 1:
							case 2:
							case 3:
								touchScreenState = 0;
								break;
							}
						} else {
							touchScreenState = 17;
						}
						break;
					}
					break;
				case 17:
					switch (logic.missionuistate) {
					case 0:
						if (logic.iscommand) {
							if (logic.commandstate == 0) {
								touchScreenState = 26;
							} else if (logic.commandstate == 1) {
								touchScreenState = 15;
							}
						} else {
							touchScreenState = 0;
						}
						break;
					case 1:
						touchScreenState = 0;
						break;
					}
					break;
				case 18:
					switch (logic.jianpustate) {
					case 0:
						if (logic.iscommand) {
							switch (logic.commandstate) {
							case 0:
								touchScreenState = 18;
								break;
							case 1:
								touchScreenState = 0;
								break;
							}
						} else {
							touchScreenState = 27;
						}
						break;
					case 1:
					case 2:
						touchScreenState = 0;
						break;
					}
					break;
				case 19:
					switch (logic.wdhstate) {
					case 0:
						touchScreenState = 28;
						break;
					case 1:
					case 2:
						touchScreenState = 0;
						break;
					case 3:
						if (logic.iscommand) {
							touchScreenState = 31;
						} else {
							touchScreenState = 29;
						}
						break;
					case 4:
						if (logic.iscommand) {
							switch (logic.commandstate) {
							case 0:
							case 1:
							case 2:
								touchScreenState = 0;
								break;
							}
						} else {
							touchScreenState = 30;
						}
						break;
					case 5:
						touchScreenState = 31;
						break;
					case 6:
						if (logic.iscommand) {
							switch (logic.commandstate) {
							case 0:
							case 1:
								touchScreenState = 15;
								break;
							}
						} else {
							touchScreenState = 0;
						}
						break;
					}

					break;
				case 20:
				case 21:
					touchScreenState = 23;
					break;
				case 22:
					touchScreenState = 36;
					break;
				case 24:
					touchScreenState = 0;
					break;
				case 25:
					if (logic.iscommand) {
						switch (logic.commandstate) {
						case 0:
						case 1:
						case 2:
						case 4:
							touchScreenState = 0;
							break;
						case 3:
							touchScreenState = 15;
							break;
						case 5:
							touchScreenState = 36;
							break;
						}
					} else {
						touchScreenState = 0;
					}
					break;
				}
			}
		} else if (gamestate == GAMESTATE_TALK) {
			touchScreenState = 3;
		} else if (gamestate == GAMESTATE_MINIMAP) {
			touchScreenState = 4;
		} else if (gamestate == GAMESTATE_WHOLEMAP) {
			if (logic.isshowtishi) {
				touchScreenState = 3;
			} else {
				touchScreenState = 12;
			}
		} else if (gamestate == GAMESTATE_MINIGAME0) {
			switch (logic.minigamestate) {
			case 0:
			case 2:
				touchScreenState = 36;
				break;
			case 1:
				touchScreenState = 32;
				touchScreenDrawState = 32;
				break;
			case 3:
				touchScreenState = 31;
				break;
			case 4:
				touchScreenState = 28;
				break;
			case 5:
			case 6:
				touchScreenState = 0;
				break;
			case 7:
				if (logic.iscommand) {
					touchScreenState = 15;
				} else {
					touchScreenState = 0;
				}
				break;
			}
		} else if (gamestate == GAMESTATE_MINIGAME1) {
			switch (logic.minigamestate) {
			case 0:
				touchScreenState = 33;
				break;
			case 1:
				touchScreenState = 34;
				break;
			case 2:
				touchScreenState = 36;
				break;
			case 3:
				touchScreenState = 40;
				break;
			case 4:
				touchScreenState = 39;
				break;
			case 5:
			case 6:
			case 7:
				touchScreenState = 0;
				break;
			}
		} else if (gamestate == GAMESTATE_MINIGAME2) {
			switch (logic.minigamestate) {
			case 0:
			case 2:
				touchScreenState = 36;
				break;
			case 1:
				touchScreenState = 35;
				touchScreenDrawState = 35;
				break;
			case 3:
				touchScreenState = 31;
				break;
			case 4:
				touchScreenState = 28;
				break;
			case 5:
			case 6:
				touchScreenState = 0;
				break;
			case 7:
				if (logic.iscommand) {
					touchScreenState = 15;
				} else {
					touchScreenState = 0;
				}
				break;
			}
		} else if (gamestate == GAMESTATE_ASIDE) {
			touchScreenState = 4;
		} else if (gamestate == GAMESTATE_QQ) {
			touchScreenState = 41;
		} else {
			// Every state not listed above, such as logo, loading and boss death, gets row 36.
			touchScreenState = 36;
		}
	}

	/**
	 * Hit-tests the press against every area of the layout chosen by setTouchScreenState. Area entries as
	 * used here: [4] is a key code or a selection value, and [5] is 1 for a selectable entry or 0
	 * for a key. [0] and [1] give the drawing position, and [6] and [7] the normal and pressed
	 * frames. The loop does not stop at the first hit. Clearing ispointerPressed marks the press
	 * as used, so the free-tap handling below and the pathfinding in gameKeyProcess skip it.
	 */
	public void pointerPressed(int x, int y) {
		// The press is stored for gameKeyProcess. ispointerPressed stays true only if no area
		// below takes it.
		pointerx = x;
		pointery = y;
		ispointerPressed = true;
		iscanDragge = false;
		// Every area of the current row is tested, so overlapping areas can each act on one press.
		for (int i = 0; i < Control.pointerArea[touchScreenState].length; i++) {
			if (Control.isInArea(Control.pointerArea[touchScreenState][i], x, y)) {
				
				// Selectable entries. In most layouts the first tap selects the entry and
				// refreshes its info; a tap on the entry already selected sends KeyOK
				// instead. Layouts 1, 2, 37 and 38 toggle ischumo instead, which swaps between the
				// paired layouts set by setTouchScreenState.
				if (Control.pointerArea[touchScreenState][i][5] == 1) {
					if (touchScreenState == 2 || touchScreenState == 37
							|| touchScreenState == 1 || touchScreenState == 38) {
						ischumo = !ischumo;
						pointerPressedindex = i;
						ispointerPressed = false;
					} else if (touchScreenState == 12) {
						if (mapm.wholemapselectedindex == Control.pointerArea[touchScreenState][i][4]) {
							Control.setKeyCode(KeyOK);
							ispointerPressed = false;
						} else {
							mapm.wholemapselectedindex = Control.pointerArea[touchScreenState][i][4];
						}
					} else if (touchScreenState == 14) {
						if (logic.systemmenuselectedindex == Control.pointerArea[touchScreenState][i][4]) {
							Control.setKeyCode(KeyOK);
							ispointerPressed = false;
						} else {
							logic.systemmenuselectedindex = Control.pointerArea[touchScreenState][i][4];
						}
					} else if (touchScreenState == 16) {
						logic.rolemenuselectedindex = Control.pointerArea[touchScreenState][i][4];
						if (logic.iscommand == false) {
							switch (logic.rolemenuselectedindex) {
							case 1:

								// The list index is the selected row plus the first visible row.
								// Example: weaponstartindex 4 and weaponselectedindex 2 read
								// weaponboxdata[6].
								logic.setWeaponinfo(logic.weaponboxdata[logic.weaponselectedindex
										+ logic.weaponstartindex][0]);
								logic.loadweaponimagetime = 0;
								logic.loadweaponname = logic.weaponboxdata[logic.weaponselectedindex
										+ logic.weaponstartindex][0];
								break;
							case 2:
								logic.setIteminfo(logic.itemboxdata[logic.beibaostartindex
										+ logic.beibaoselectedindex][0]);
								break;
							}
						}
					} else if (touchScreenState == 17) {
						// In row 17, areas 0 to 3 are tabs and areas 4 to 8 are list rows.
						if (i < 4) {

							if (gamestate == GAMESTATE_UI
									&& (logic.uistate == 3
											|| logic.uistate == 15
											|| logic.uistate == 16 || logic.uistate == 23)) {
								// Shops use only the first two tabs, buy (0) and sell (1), and the
								// info shown follows the tab.
								if (i < 2) {
									logic.shoptypeselectedindex = Control.pointerArea[touchScreenState][i][4];
									if (logic.iscommand == false) {
										switch (logic.shoptypeselectedindex) {
										case 0:
											logic.setIteminfo(logic.currentshopbox[logic.shopstartindex
													+ logic.shopselectedindex][0]);
											break;
										case 1:
											logic.setIteminfo(logic.itemboxdata[logic.saleshopstartindex
													+ logic.saleshopselectedindex][0]);
											break;
										}
									}
								}
							} else if (gamestate == GAMESTATE_UI && logic.uistate == 14) {
								if (i < 2) {
									logic.shoptypeselectedindex = Control.pointerArea[touchScreenState][i][4];
									if (logic.iscommand == false) {
										switch (logic.shoptypeselectedindex) {
										case 0:
											logic.setWeaponinfo(logic.currentshopbox[logic.shopstartindex
													+ logic.shopselectedindex][0]);
											break;
										case 1:
											logic.setWeaponinfo(logic.weaponboxdata[logic.saleshopstartindex
													+ logic.saleshopselectedindex][0]);
											break;
										}
									}
								}
							} else if (gamestate == GAMESTATE_UI && logic.uistate == 1) {
								logic.rolemenuselectedindex = Control.pointerArea[touchScreenState][i][4];
								if (logic.iscommand == false) {
									switch (logic.rolemenuselectedindex) {
									case 1:
										logic.setWeaponinfo(logic.weaponboxdata[logic.weaponselectedindex
												+ logic.weaponstartindex][0]);
										logic.loadweaponimagetime = 0;
										logic.loadweaponname = logic.weaponboxdata[logic.weaponselectedindex
												+ logic.weaponstartindex][0];
										break;
									case 2:
										logic.setIteminfo(logic.itemboxdata[logic.beibaostartindex
												+ logic.beibaoselectedindex][0]);
										break;
									}
								}
							}

						} else if (i < 9) {

							// uistate 14 shows weapon info; the shops below show item info from
							// the same lists.
							if (gamestate == GAMESTATE_UI && logic.uistate == 14) {
								if (logic.shoptypeselectedindex == 0) {
									if (logic.shopselectedindex == Control.pointerArea[touchScreenState][i][4]) {
										Control.setKeyCode(KeyOK);
										ispointerPressed = false;
									} else {
										logic.shopselectedindex = Control.pointerArea[touchScreenState][i][4];
									}
									// Info is refreshed on both the selecting tap and the
									// confirming tap.
									logic.setWeaponinfo(logic.currentshopbox[logic.shopstartindex
											+ logic.shopselectedindex][0]);
								} else if (logic.shoptypeselectedindex == 1) {
									if (logic.saleshopselectedindex == Control.pointerArea[touchScreenState][i][4]) {
										Control.setKeyCode(KeyOK);
										ispointerPressed = false;
									} else {
										logic.saleshopselectedindex = Control.pointerArea[touchScreenState][i][4];
									}
									logic.setWeaponinfo(logic.weaponboxdata[logic.saleshopstartindex
											+ logic.saleshopselectedindex][0]);
								}
							} else if (gamestate == GAMESTATE_UI
									&& (logic.uistate == 3 || logic.uistate == 15
											|| logic.uistate == 16 || logic.uistate == 23)) {

								if (logic.shoptypeselectedindex == 0) {
									if (logic.shopselectedindex == Control.pointerArea[touchScreenState][i][4]) {
										Control.setKeyCode(KeyOK);
										ispointerPressed = false;
									} else {
										logic.shopselectedindex = Control.pointerArea[touchScreenState][i][4];
									}
									logic.setIteminfo(logic.currentshopbox[logic.shopstartindex
											+ logic.shopselectedindex][0]);
								} else if (logic.shoptypeselectedindex == 1) {
									if (logic.saleshopselectedindex == Control.pointerArea[touchScreenState][i][4]) {
										Control.setKeyCode(KeyOK);
										ispointerPressed = false;
									} else {
										logic.saleshopselectedindex = Control.pointerArea[touchScreenState][i][4];
									}
									logic.setIteminfo(logic.itemboxdata[logic.saleshopstartindex
											+ logic.saleshopselectedindex][0]);
								}
							} else if (gamestate == GAMESTATE_UI && logic.uistate == 1) {
								if (logic.rolemenuselectedindex == 1) {
									if (logic.weaponselectedindex == Control.pointerArea[touchScreenState][i][4]) {
										Control.setKeyCode(KeyOK);
										ispointerPressed = false;
									} else {
										logic.weaponselectedindex = Control.pointerArea[touchScreenState][i][4];
									}
									logic.setWeaponinfo(logic.weaponboxdata[logic.weaponselectedindex
											+ logic.weaponstartindex][0]);

									logic.loadweaponimagetime = 0;
									logic.loadweaponname = logic.weaponboxdata[logic.weaponselectedindex
											+ logic.weaponstartindex][0];
								} else if (logic.rolemenuselectedindex == 2) {
									if (logic.beibaoselectedindex == Control.pointerArea[touchScreenState][i][4]) {
										Control.setKeyCode(KeyOK);
										ispointerPressed = false;
									} else {
										logic.beibaoselectedindex = Control.pointerArea[touchScreenState][i][4];
									}
									logic.setIteminfo(logic.itemboxdata[logic.beibaostartindex
											+ logic.beibaoselectedindex][0]);
								}

							}
						}
					} else if (touchScreenState == 18) {
						if (logic.commandindex == Control.pointerArea[touchScreenState][i][4]) {
							Control.setKeyCode(KeyOK);
							ispointerPressed = false;
						} else {
							logic.commandindex = Control.pointerArea[touchScreenState][i][4];
						}
					} else if (touchScreenState == 19) {
						if (logic.commandindex == Control.pointerArea[touchScreenState][i][4]) {
							Control.setKeyCode(KeyOK);
							ispointerPressed = false;
						} else {
							logic.commandindex = Control.pointerArea[touchScreenState][i][4];
						}
					} else if (touchScreenState == 22) {
						if (i < 4) {

							logic.rolemenuselectedindex = Control.pointerArea[touchScreenState][i][4];
							if (logic.iscommand == false) {
								switch (logic.rolemenuselectedindex) {
								case 1:
									logic.setWeaponinfo(logic.weaponboxdata[logic.weaponselectedindex
											+ logic.weaponstartindex][0]);
									logic.loadweaponimagetime = 0;
									logic.loadweaponname = logic.weaponboxdata[logic.weaponselectedindex
											+ logic.weaponstartindex][0];
									break;
								case 2:
									logic.setIteminfo(logic.itemboxdata[logic.beibaostartindex
											+ logic.beibaoselectedindex][0]);
									break;
								}
							}

						} else if (i < 9) {
							// A second tap on the selected entry confirms it with KeyOK.
							if (logic.qitaselectedindex == Control.pointerArea[touchScreenState][i][4]) {
								logic.qitaselectedindex = Control.pointerArea[touchScreenState][i][4];
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.qitaselectedindex = Control.pointerArea[touchScreenState][i][4];
							}
						}
					} else if (touchScreenState == 23) {
						// Row 23 serves two list screens. The list offset is added so the info
						// matches the visible page.
						if (gamestate == GAMESTATE_UI && logic.uistate == 20) {
							logic.chengjiuselectedindex = Control.pointerArea[touchScreenState][i][4];
							logic.setChengjiuinfo(logic.chengjiuselectedindex
									+ logic.chengjiustartindex);
						} else if (gamestate == GAMESTATE_UI && logic.uistate == 21) {
							logic.tongjiselectedindex = Control.pointerArea[touchScreenState][i][4];
							logic.setTongjiinfo(logic.tongjiselectedindex
									+ logic.tongjistartindex);
						}
					} else if (touchScreenState == 24) {
						logic.missionlableselectedindex = Control.pointerArea[touchScreenState][i][4];
						logic.setmissionlist();
						logic.showmission();
					} else if (touchScreenState == 25) {
						// Areas 0 and 1 are the mission tabs. List areas start at 2, so rows past
						// mlistshownum are ignored: with mlistshownum 3, only areas 2, 3 and 4
						// respond.
						if (i < 2) {
							logic.missionlableselectedindex = Control.pointerArea[touchScreenState][i][4];
							logic.setmissionlist();
							logic.showmission();
						} else if (i < logic.mlistshownum + 2) {
							if (logic.missionselectedindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.missionselectedindex = Control.pointerArea[touchScreenState][i][4];
							}
							logic.showmission();
						}
					} else if (touchScreenState == 26) {
						// Row 26 is both the choice screen (uistate 9) and a generic command list.
						// The uistate decides which index a tap moves.
						if (gamestate == GAMESTATE_UI && logic.uistate == 9) {
							if (logic.choiceselectedindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.choiceselectedindex = Control.pointerArea[touchScreenState][i][4];
							}
						} else {
							if (logic.commandindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.commandindex = Control.pointerArea[touchScreenState][i][4];
							}
						}
					} else if (touchScreenState == 27) {
						if (logic.duanzaoselectedindex == Control.pointerArea[touchScreenState][i][4]) {
							Control.setKeyCode(KeyOK);
							ispointerPressed = false;
						} else {
							logic.duanzaoselectedindex = Control.pointerArea[touchScreenState][i][4];
						}
						logic.setDuanzaoinfo(logic.duanzaolist[logic.duanzaoselectedindex]);
					} else if (touchScreenState == 28) {
						if (gamestate == GAMESTATE_UI && logic.uistate == 19
								&& logic.wdhstate == 0) {
							if (logic.wdhselectedindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.wdhselectedindex = Control.pointerArea[touchScreenState][i][4];
							}
						} else if (gamestate == GAMESTATE_UI && logic.uistate == 13) {
							if (logic.duanzaomenuselectedindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.duanzaomenuselectedindex = Control.pointerArea[touchScreenState][i][4];
							}
						} else if (gamestate == GAMESTATE_UI && logic.uistate == 10
								&& logic.dubostate == 0) {
							if (logic.duboselectedindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.duboselectedindex = Control.pointerArea[touchScreenState][i][4];
							}
						} else if (gamestate == GAMESTATE_UI && logic.uistate == 11
								&& logic.toucaistate == 0) {
							if (logic.toucaiselectedindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.toucaiselectedindex = Control.pointerArea[touchScreenState][i][4];
							}
						} else if (gamestate == GAMESTATE_UI && logic.uistate == 5
								&& logic.hejiustate == 0) {
							if (logic.hejiuselectedindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.hejiuselectedindex = Control.pointerArea[touchScreenState][i][4];
							}
						} else if ((gamestate == GAMESTATE_MINIGAME1 || gamestate == GAMESTATE_MINIGAME2)
								&& logic.minigamestate == 4) {
							if (logic.minigameselectedindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.minigameselectedindex = Control.pointerArea[touchScreenState][i][4];
							}
						}
					} else if (touchScreenState == 29) {
						if (gamestate == GAMESTATE_UI && logic.uistate == 19
								&& logic.wdhstate == 3) {
							if (logic.wdhnanduindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.wdhnanduindex = Control.pointerArea[touchScreenState][i][4];
							}
						} else if (gamestate == GAMESTATE_UI && logic.uistate == 5
								&& logic.hejiustate == 3) {
							if (logic.hejiunanduindex == Control.pointerArea[touchScreenState][i][4]) {
								logic.hejiunanduindex = Control.pointerArea[touchScreenState][i][4];
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.hejiunanduindex = Control.pointerArea[touchScreenState][i][4];
							}
						} else if (gamestate == GAMESTATE_UI && logic.uistate == 11
								&& logic.toucaistate == 3) {
							if (logic.toucainanduindex == Control.pointerArea[touchScreenState][i][4]) {
								Control.setKeyCode(KeyOK);
								ispointerPressed = false;
							} else {
								logic.toucainanduindex = Control.pointerArea[touchScreenState][i][4];
							}
						}
					} else if (touchScreenState == 30) {
						if (logic.changciselectedindex == Control.pointerArea[touchScreenState][i][4]) {
							Control.setKeyCode(KeyOK);
							ispointerPressed = false;
						} else {
							logic.changciselectedindex = Control.pointerArea[touchScreenState][i][4];
						}
						logic.setwdhinfo();
					} else if (touchScreenState == 39) {
						if (logic.minigameselectedindex == Control.pointerArea[touchScreenState][i][4]) {
							Control.setKeyCode(KeyOK);
							ispointerPressed = false;
						} else {
							logic.minigameselectedindex = Control.pointerArea[touchScreenState][i][4];
						}
					}

				} else if (Control.pointerArea[touchScreenState][i][5] == 0) {
					// Play pads store the hit index so drawPointerkey, drawHejiu or drawToucaitkey
					// draw that button pressed until pointerReleased clears it.
					if (touchScreenState == 2 || touchScreenState == 37
							|| touchScreenState == 32
							|| touchScreenState == 35
							|| touchScreenState == 1 || touchScreenState == 38) {
						pointerPressedindex = i;
					}
					// Key areas send the code stored in [4], the same path a hardware key takes
					// through Control.
					Control.setKeyCode(Control.pointerArea[touchScreenState][i][4]);
					ispointerPressed = false;
				}
			}
		}

		// Handles a press that hit no area. In the menu it only records a drag origin. In a fight,
		// a tap on the talk key sends KeyFire; otherwise the virtual stick is placed at the press
		// point. In states 2 and 15 only the talk key is checked, and the press is left for
		// gameKeyProcess to pathfind.
		if (ispointerPressed) {
			// Nothing was hit. From here the handling depends on gamestate.
			if (gamestate == GAMESTATE_MENU) {
				stickx = x;
				sticky = y;
				iscanDragge = true;
			} else if (gamestate == GAMESTATE_FIGHT) {
				if (logic.isshowKey
						&& logic.checktalkKey(pointerx, pointery) == true) {
					Control.setKeyCode(KeyFire);
					ispointerPressed = false;
				} else {
					stickx = x;
					sticky = y;
					draggx = x;
					draggy = y;
					returnRect(stickx, sticky);
					iscanDragge = true;
				}
			
			} else if ((gamestate == GAMESTATE_VILLAGE || gamestate == GAMESTATE_MINIGAME2) && logic.isshowKey) {
				if (logic.checktalkKey(pointerx, pointery) == true) {
					Control.setKeyCode(KeyFire);
					ispointerPressed = false;
				}
			}
		}
	}

	/**
	 * Builds four rectangles {x, y, w, h, dir} around the stick origin: up 0, down 1, left 2,
	 * right 3. Each band is 200 px wide across the origin and starts 30 px away from it, leaving a
	 * 60 px dead square. Example at origin (200,180): up spans x 100..300, y 0..150, and right
	 * starts at x 230 for y 80..280. A point more than 100 px off both axes falls in no band.
	 */
	public int[][] returnRect(int stickx, int sticky) {
		int tempdraggRect[][] = new int[4][];
		tempdraggRect[0] = new int[] { stickx - 100, 0, 200, sticky - 30, 0 };
		tempdraggRect[1] = new int[] { stickx - 100, sticky + 30, 200, HEIGHT - sticky - 30, 1 };
		tempdraggRect[2] = new int[] { 0, sticky - 100, stickx - 30, 200, 2 };
		tempdraggRect[3] = new int[] { stickx + 30, sticky - 100, WIDTH - stickx - 30, 200, 3 };
		draggRect = tempdraggRect;
		return draggRect;
	}

	/**
	 * Only a fight with a drag started in pointerPressed moves the stick. draggx/draggy are
	 * updated on every drag so drawDraggkey can tell whether the finger has left the origin.
	 */
	public void pointerDragged(int x, int y) {
		draggx = x;
		draggy = y;
		if (iscanDragge) {
			if (gamestate == GAMESTATE_FIGHT) {
				int disx = x - stickx;
				int disy = y - sticky;
				int absDisx = Math.abs(x - stickx);
				int absDisy = Math.abs(y - sticky);
				// The origin follows the finger so it stays within 62 px on each axis. Example:
				// origin x 200 and finger at 300 gives disx 100, and the origin moves to 238. The
				// bands are rebuilt around the new origin.
				if (absDisx > 62) {
					if (disx > 0) {
						stickx = x - 62;
					} else if (disx < 0) {
						stickx = x + 62;
					}
					returnRect(stickx, sticky);
				}
				if (absDisy > 62) {
					if (disy > 0) {
						sticky = y - 62;
					} else if (disy < 0) {
						sticky = y + 62;
					}
					returnRect(stickx, sticky);
				}
				// Each band presses its key once on entry and releases it on exit, and sets the
				// knob offset to ±15. Up and down never both match at once, since their bands do
				// not overlap.
				for (int i = 0; i < draggRect.length; i++) {
					if (Control.isInArea(draggRect[i], x, y)) {
						if (draggRect[i][4] == 0) {
							if (Control.IsKeyHold(KeyUp) == false) {
								Control.setKeyCode(KeyUp);
								knobdy = -15;
							}
						} else if (draggRect[i][4] == 1) {
							if (Control.IsKeyHold(KeyDown) == false) {
								Control.setKeyCode(KeyDown);
								knobdy = 15;
							}
						} else if (draggRect[i][4] == 2) {
							if (Control.IsKeyHold(KeyLeft) == false) {
								Control.setKeyCode(KeyLeft);
								knobdx = -15;
							}
						} else if (draggRect[i][4] == 3) {
							if (Control.IsKeyHold(KeyRight) == false) {
								Control.setKeyCode(KeyRight);
								knobdx = 15;
							}
						}
					} else {
						// Leaving a band releases only a key that is still held, so keys from
						// other sources are not cleared here.
						if (draggRect[i][4] == 0) {
							if (Control.IsKeyHold(KeyUp) == true) {
								Control.clearKeyCode(KeyUp);
								knobdy = 0;
							}
						} else if (draggRect[i][4] == 1) {
							if (Control.IsKeyHold(KeyDown) == true) {
								Control.clearKeyCode(KeyDown);
								knobdy = 0;
							}
						} else if (draggRect[i][4] == 2) {
							if (Control.IsKeyHold(KeyLeft) == true) {
								Control.clearKeyCode(KeyLeft);
								knobdx = 0;
							}
						} else if (draggRect[i][4] == 3) {
							if (Control.IsKeyHold(KeyRight) == true) {
								Control.clearKeyCode(KeyRight);
								knobdx = 0;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Ends any drag. The pressed-button highlight, knob offset and stick origin are reset, and the
	 * key held in Control.KeyState is released.
	 */
	public void pointerReleased(int x, int y) {
		iscanDragge = false;
		pointerPressedindex = -1;
		knobdx = 0;
		knobdy = 0;
		draggx = 0;
		draggy = 0;
		Control.clearKeyCode(Control.KeyState);
		stickx = 0;
		sticky = 0;
	}

	/**
	 * Runs at the end of gameProcess and drops a press that no handler used that frame.
	 */
	void pointerUpdate() {
		ispointerPressed = false;
	}

	/**
	 * Key events are only queued in Control. gameKeyProcess reads them on the game thread through
	 * Control.GetKey.
	 */
	protected void keyPressed(int keyCode) {
		Control.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		Control.keyReleased(keyCode);
	}

	/**
	 * fillRect, drawRect, drawArc and drawLine take screen coordinates and ignore transx/transy.
	 * fillArc, the drawImage overloads and the six-argument drawcolorstring add them.
	 */
	public void fillRect(int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.drawRect(x, y, w, h);
	}

	public void drawArc(int color, int x, int y, int w, int h, int startAngle,
			int arcAngle) {
		g.setColor(color);
		g.drawArc(x, y, w, h, startAngle, arcAngle);
	}

	/**
	 * Unlike the other shape helpers, this one adds the translate offset.
	 */
	public void fillArc(int color, int x, int y, int w, int h, int startAngle,
			int arcAngle) {
		x += transx;
		y += transy;
		g.setColor(color);
		g.fillArc(x, y, w, h, startAngle, arcAngle);
	}

	public void drawLine(int color, int x1, int y1, int x2, int y2) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	/**
	 * TRANS_NONE uses plain drawImage; any other transform draws the whole image as a region so it
	 * can be rotated or mirrored.
	 */
	public void drawImage(Image image, int x, int y, int anchor, int trans) {
		x += transx;
		y += transy;
		if (trans == TRANS_NONE) {
			g.drawImage(image, x, y, anchor);
		} else {
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
					trans, x, y, anchor);
		}
	}

	/**
	 * Draws only the source rectangle (x, y, width, height) of img.
	 */
	public void drawImage(Image img, int dstX, int dstY, int anchor,
			int transform, short imgIndex, short x, short y, short width,
			short height) {
		dstX += transx;
		dstY += transy;
		g.drawRegion(img, x, y, width, height, transform, dstX, dstY, anchor);
	}

	/**
	 * Picks the image by imgIndex, then draws its source rectangle.
	 */
	public void drawImage(Image[] img, int dstX, int dstY, int anchor,
			int transform, short imgIndex, short x, short y, short width,
			short height) {
		dstX += transx;
		dstY += transy;
		g.drawRegion(img[imgIndex], x, y, width, height, transform, dstX, dstY,
				anchor);
	}

	// rotated transforms (90/270 degrees) swap width and height
	public short getModuleW(int trans, short mw, short mh) {
		switch (trans) {
		case TRANS_MIRROR_ROT270:
		case TRANS_ROT90:
		case TRANS_ROT270:
		case TRANS_MIRROR_ROT90:
			mw = mh;
			break;
		}
		return mw;
	}

	/**
	 * Same swap as getModuleW: for 90 and 270 degree transforms the drawn height is the source
	 * width.
	 */
	public short getModuleH(int trans, short mw, short mh) {
		switch (trans) {
		case TRANS_MIRROR_ROT270:
		case TRANS_ROT90:
		case TRANS_ROT270:
		case TRANS_MIRROR_ROT90:
			mh = mw;
			break;
		}
		return mh;

	}

	/**
	 * faceto 1 mirrors the module about rx. The transform goes through transtable, and the left
	 * edge becomes rx - mx - w. Example: rx 100, mx 10, w 20 draws at 110..130 facing right, and
	 * at 70..90 mirrored. Both branches skip modules that camera.isinCamera rejects, testing with
	 * the rotated size.
	 */
	public void drawModule(Image image, int mx, int my, int anchor, int mtrans,
			int rx, int ry, int faceto, short mimg, short msrcx, short msrcy,
			short mw, short mh) {
		if (faceto == 1) {
			mtrans = transtable[mtrans];

			modulew = getModuleW(mtrans, mw, mh);
			moduleh = getModuleH(mtrans, mw, mh);
			modulex = rx - mx - modulew;
			moduley = ry + my;
			if (camera.isinCamera(modulex, moduley, modulew, moduleh)) {
				drawImage(image, modulex, moduley, anchor, mtrans, mimg, msrcx,
						msrcy, mw, mh);
			}
		} else {
			modulew = getModuleW(mtrans, mw, mh);
			moduleh = getModuleH(mtrans, mw, mh);
			modulex = rx + mx;
			moduley = ry + my;

			if (camera.isinCamera(modulex, moduley, modulew, moduleh)) {
				drawImage(image, modulex, moduley, anchor, mtrans, mimg, msrcx,
						msrcy, mw, mh);
			}
		}
	}

	/**
	 * Draws without mirroring or camera culling; used for UI and HUD frames.
	 */
	public void drawModule(Image image, int mx, int my, int anchor, int mtrans,
			int rx, int ry, short mimg, short msrcx, short msrcy, short mw,
			short mh) {

		modulex = rx + mx;
		moduley = ry + my;
		drawImage(image, modulex, moduley, anchor, mtrans, mimg, msrcx, msrcy, mw,
				mh);
	}

	/**
	 * When Control.KeyEnable is false the key state is destroyed instead of read, so nothing
	 * queued acts this frame.
	 */
	private void gameKeyProcess() {
		if (Control.KeyEnable) {
			Control.GetKey();
		} else {
			Control.KeyStateDestroy();
		}

		// Input is ignored for the whole transition fade, so no menu or movement can start halfway
		// through it.
		if (!isshowswitchscreen) {
			switch (gamestate) {
			case GAMESTATE_MENU:
				menu.menuKeyProcess();
				break;
			case GAMESTATE_VILLAGE:
				if (logic.isshowtishi) {
					logic.tishiKeyProcess();
				} else {
					// A tap no area took makes the player pathfind to that point with mapm.xunlu,
					// unless an RPG event is playing. The key handler is skipped that frame.
					if (ispointerPressed) {
						if (gamestate == GAMESTATE_VILLAGE) {
							if (mapm.isRPGEventPlaying == false) {
								mapm.xunlu(pointerx, pointery);
							}
						}
					} else {
						rolem.RPGKeyProcess();
					}
				}
				break;
			case GAMESTATE_FIGHT:
				if (logic.isshowtishi) {
					logic.tishiKeyProcess();
				} else {
					rolem.KeyProcess();
				}
				break;
			case GAMESTATE_TALK:
				logic.talkKeyProcess();
				break;
			case GAMESTATE_UI:
				if (logic.isshowtishi) {
					logic.tishiKeyProcess();
				} else {
					logic.UiKeyProcess();
				}
			
				break;
			case GAMESTATE_MINIMAP:
				mapm.minimapKeyProcess();
				break;
			case GAMESTATE_MUSIC:
				choicMusicKeyProcess();
				break;
			case GAMESTATE_CALL:
				callKeyProcess();
				break;
			case GAMESTATE_ASIDE:
				logic.asideKeyProcess();
				break;
			case GAMESTATE_WHOLEMAP:
				if (logic.isshowtishi) {
					logic.tishiKeyProcess();
				} else {
					mapm.wholeMapKeyProcess();
				}
				break;
			case GAMESTATE_MINIGAME0:
				logic.miniGame0KeyProcess();
				break;
			case GAMESTATE_MINIGAME1:
				logic.miniGame1KeyProcess();
				break;
			case GAMESTATE_MINIGAME2:
				// During minigamestate 1, only taps inside x 184..440, y 39..287 pathfind. Any
				// tap, inside or not, skips the key handler for that frame.
				if (ispointerPressed) {
					if (logic.minigamestate == 1) {
						if (pointerx < 441 && pointerx > 183 && pointery < 288
								&& pointery > 38) {
							mapm.xunlu(pointerx, pointery);
						}
					}
				} else {
					logic.miniGame2KeyProcess(rolem.RPGplayerbox);
				}
				break;
			}
		}
	}

	/**
	 * switchScreenProcess runs first, and setTouchScreenState and pointerUpdate run last, so the next
	 * frame's layout and tap flag reflect everything this frame changed.
	 */
	private void gameProcess() {
		switchScreenProcess();
		switch (gamestate) {
		case GAMESTATE_LOGO:
			logo.logoProcess();
			break;
		case GAMESTATE_MENU:
			menu.menuProcess();
			break;
		case GAMESTATE_VILLAGE:
			// While a transition shows, only movement, depth sort and camera run. Map events,
			// achievements and the merchant check wait until the fade is over.
			if (isshowswitchscreen) {
				rolem.RPGProcess();
				rolem.RPGpaixuProcess();
				camera.RPGcameraProcess(rolem.RPGplayerbox);
			} else {
				mapm.runProcess(rolem.RPGplayerbox);
				mapm.RPGeventProcess(rolem.RPGplayerbox);
				rolem.RPGProcess();
				rolem.RPGpaixuProcess();
				camera.RPGcameraProcess(rolem.RPGplayerbox);
				if (mapm.isRPGEventPlaying == false && !isshowswitchscreen) {
					logic.chengjiuProcess();
					logic.shenmishangProcess();
				}
			}
			logic.showKey();
			logic.gameTimeProcess();
			break;
		case GAMESTATE_FIGHT:
			// During a fight transition, eventProcess is not called, so no new event starts
			// mid-fade. An event already playing keeps animating.
			if (isshowswitchscreen) {
				if (mapm.isEventPlaying) {
					rolem.eventPlayingProcess();
					rolem.paixuProcess();
					camera.eventCameraProcess();
				} else {

					rolem.Process();
					rolem.paixuProcess();
					camera.cameraProcess();
				}
			} else {

				mapm.eventProcess(rolem.playerbox);
				if (mapm.isEventPlaying) {
					rolem.eventPlayingProcess();
					rolem.hitProcess();
					rolem.paixuProcess();
					camera.eventCameraProcess();
				} else {
					rolem.Process();
					rolem.hitProcess();
					rolem.flushEnemyProcess();
					rolem.paixuProcess();
					camera.cameraProcess();
					if (!isshowswitchscreen) {
						logic.chengjiuProcess();
						logic.shenmishangProcess();
					}
				}
			}
			// Weather runs in both branches, so it keeps moving during transitions.
			mapm.weatherProcess();
			logic.showKey();
			logic.gameTimeProcess();
			break;
		case GAMESTATE_LOADING:
			loadProcess();
			break;
		case GAMESTATE_TALK:
			// The scene under the talk box keeps animating, but map events and hits are not
			// processed while talk is open.
			switch (lastgamestate) {
			case GAMESTATE_VILLAGE:
				rolem.RPGProcess();
				rolem.RPGpaixuProcess();
				camera.RPGcameraProcess(rolem.RPGplayerbox);
				break;
			case GAMESTATE_FIGHT:
				if (mapm.isEventPlaying) {
					rolem.eventPlayingProcess();
					rolem.paixuProcess();
					camera.eventCameraProcess();
				} else {
					rolem.Process();
					rolem.paixuProcess();
					camera.cameraProcess();
				}
				mapm.weatherProcess();
				break;
			}
			logic.talkProcess();
			logic.gameTimeProcess();
			break;
		case GAMESTATE_UI:
			logic.uiProcess();
			logic.gameTimeProcess();
			break;
		case GAMESTATE_MINIMAP:
			logic.gameTimeProcess();
			break;
		case GAMESTATE_ASIDE:
			logic.gameTimeProcess();
			break;
		case GAMESTATE_WHOLEMAP:
			logic.shenmishangProcess();
			logic.gameTimeProcess();
			break;
		case GAMESTATE_MINIGAME0:
			rolem.RPGProcess();
			rolem.RPGpaixuProcess();
			logic.miniGame0Process();
			logic.gameTimeProcess();
			break;
		case GAMESTATE_MINIGAME1:
			logic.miniGame1Process();
			logic.gameTimeProcess();
			break;
		case GAMESTATE_MINIGAME2:
			mapm.runProcess(rolem.RPGplayerbox);
			rolem.RPGProcess();
			rolem.RPGpaixuProcess();
			logic.miniGame2Process(rolem.RPGplayerbox);
			logic.showKey();
			logic.gameTimeProcess();
			break;
		case GAMESTATE_BOSSDEATH:
			logic.gameTimeProcess();
			break;
		}

		setTouchScreenState();
		pointerUpdate();
	}

	/**
	 * This is the only place lastgamestate is written. loadLogic enters its target through here,
	 * so after a load lastgamestate is 5. loadGameState and callKeyProcess set gamestate directly
	 * and leave it alone. State 6 draws and updates the scene of lastgamestate, and shows nothing
	 * underneath unless that is 2 or 3. setTouchScreenState runs again so the touch layout matches the new
	 * state before the next press.
	 */
	public void changeGameState(int newgamestate) {
		this.lastgamestate = this.gamestate;
		this.gamestate = (byte) newgamestate;
		switch (gamestate) {
		case GAMESTATE_VILLAGE:
		case GAMESTATE_FIGHT:
			// Entering the village or a fight calls logic.clearWeaponImages on every entry.
			logic.clearWeaponImages();
			break;
		}
		setTouchScreenState();
	}

	/**
	 * The resdata row being loaded, the state to enter when it ends, and the state before the last
	 * changeGameState.
	 */
	byte loadindex;
	byte newgamestate;
	byte lastgamestate;

	
	/**
	 * Runs a single step code from a resdata row. Steps on mapm, rolem, logic or camera need the
	 * step that creates that object to have run earlier, in this row or an earlier load.
	 */
	public void createres(byte resState) {
		switch (resState) {
		case 初始menu:
			menu = new Menu(this);
			break;
		case 初始logic:
			logic = new GameLogic(this);
			break;
		case 初始mapm:
			mapm = new MapManager(this);
			break;
		case 初始rolem:
			rolem = new RoleManager(this);
			break;
		// Frees the fight data of both managers, used when leaving a fight.
		case 清空战斗资源:
			mapm.clearFight();
			rolem.clearFight();
			break;
		// Each entry calls createcurrentroleres once. Rows list it six times in a row, so it runs
		// on six separate frames.
		case 创建当前敌人资源:
			rolem.createcurrentroleres();
			break;
		case 初始战斗主角:
			rolem.initplayer();
			break;
		case 初始rolebox:
			rolem.initBox();
			break;
		case 初始rolem数据:
			rolem.initdata();
			break;
		// Reads map and event data for mapm.nextmapindex, sizes the camera to the map, builds the
		// minimap and images, then sets the spawn list and mission check from mapm.mapindex.
		case 载入战斗地图:
			mapm.readMapdata(mapm.nextmapindex);
			mapm.readEventdata(mapm.nextmapindex);
			// The camera bounds come from the map just read, so this must follow readMapdata.
			camera.setCamera(0, 0, WIDTH, HEIGHT, mapm.mapw, mapm.maph);
			mapm.readminimapdata();
			mapm.initminimap();
			mapm.getMapImage();
			rolem.setflushlist(mapm.mapindex);
			logic.checkmission(3, (byte) 0, mapm.mapindex);
			break;
		case 载入RPG地图:
			mapm.readRPGMapdata(mapm.nextmapindex);
			mapm.readRPGEventdata(mapm.nextmapindex);
			camera.setCamera(0, 0, WIDTH, HEIGHT, mapm.mapw, mapm.maph);
			mapm.initRPGMiniMap();
			mapm.getRPGMapImage();
			logic.checkmission(3, (byte) 1, mapm.mapindex);
			break;
		case 初始镜头:
			camera = new Camera(this);
			break;
		case 初始打击特效:
			initEffect();
			break;
		case 初始弹出数字:
			initpopnum();
			break;
		case 初始logic数据:
			logic.readData();
			logic.initbox();
			logic.initPanel();
			logic.initweaponicon();
			break;
		case 初始RPG主角:
			rolem.initRPGPlayer();
			break;
		case 新游戏:
			logic.setNewGame();
			break;
		case 初始RPGNPC:
			rolem.initRPGNpc();
			rolem.initRPGChest();
			rolem.initRPGDoor();
			break;
		case 清空menu:
			menu = null;
			break;
		case 清空RPG资源:
			mapm.clearRPG();
			rolem.clearRPG();
			logic.clearMiniGame();
			break;
		case 初始RPG主角位置:
			rolem.setRPGPlayerPosbyDoor();
			camera.resetRPGCamera(rolem.RPGplayerbox);
			initCommand();
			break;
		case 载入武器资源:
			rolem.createWeaponImages(logic.getPlayerWeaponName());
			rolem.setWeaponImages();
			break;
		case 初始战斗NPC:
			rolem.initNPC();
			rolem.initChest();
			rolem.initDoor();
			break;
		case 载入门资源:
			initDoorImage();
			break;
		case 载入物品图标:
			initItem();
			break;
		case 载入表情:
			initface();
			break;
		case 初始战斗主角位置:
			rolem.setPlayerPosBydoor();
			camera.setCameraRole(rolem.playerbox);
			camera.resetCamera();
			mapm.initWeatherdata();
			rolem.flushAllEnemy();
			rolem.initBatterNum();
			initFlush();
			initCommand();
			break;
		case 载入世界地图资源:
			mapm.loadWholeMapRes();
			break;
		case 清空世界地图资源:
			mapm.clearWholeMapRes();
			break;
		case 载入小游戏资源:
			logic.loadMiniGame();
			break;
		case 清空RPG主角资源:
			rolem.clearRPGplayer();
			break;
		case 继续游戏战斗初始:
			camera.setCameraRole(rolem.playerbox);
			camera.resetCamera();
			mapm.initWeatherdata();
			rolem.flushAllEnemy();
			rolem.initBatterNum();
			initCommand();
			
			break;
		case 继续游戏RPG初始:
			camera.resetRPGCamera(rolem.RPGplayerbox);
			initCommand();
			break;
		case 清空当前敌人资源:
			rolem.clearcurrentroleres();
			break;
		// In row 12 the three managers are nulled and built again within a few frames. In loading
		// mode 0, neither drawLoading nor the row-36 touch layout reads them in between.
		case 清空类资源:
			mapm = null;
			rolem = null;
			logic = null;
			break;
		// Loads a fixed map index and door. The spawn list comes from logic.wdheneymlist, indexed
		// through wdhdata by the chosen difficulty and round.
		case 载入比武场地图:
			mapm.nextmapindex = 90;
			mapm.nextdoorindex = 0;
			mapm.readMapdata(mapm.nextmapindex);
			mapm.readEventdata(mapm.nextmapindex);
			camera.setCamera(0, 0, WIDTH, HEIGHT, mapm.mapw, mapm.maph);
			mapm.readminimapdata();
			mapm.initminimap();
			mapm.getMapImage();
			rolem.setflushlist(logic.wdheneymlist[logic.wdhdata[logic.wdhnanduindex][logic.changciselectedindex]]);
			break;
		case 预告中预览武器:
			rolem.createWeaponImages(mapm.changeweaponname);
			rolem.setWeaponImages();
			break;
		case 结局音乐:
			loadmusicindex = 5;
			break;
		// A boss area always gets track 2; other maps use their entry in mapm.mapmusicindex.
		case 战斗音乐:
			if (rolem.isbossarea(mapm.mapindex)) {
				loadmusicindex = 2;
			} else {
				loadmusicindex = mapm.mapmusicindex[mapm.mapindex];
			}
			break;
		case 村庄音乐:
			loadmusicindex = 3;
			break;
		case 封面音乐:
			loadmusicindex = 4;
			break;
		case 清空logo:
			logo = null;
			break;
		case 初始菜单资源:
			menu.initMenu();
			break;
		case 读取存档:
			logic.loadGame();
			break;
		case 载入UI:
			initUi();
			break;
		case 无音乐:
			loadmusicindex = -1;
			break;
		}
	}

	/**
	 * Next entry of the current row to run. It also drives the progress bar.
	 */
	byte loadingindex;
	/**
	 * Track to start when the load ends. -1 means silence.
	 */
	byte loadmusicindex;

	/**
	 * Enters state 5 directly, so lastgamestate is untouched and pauses are held off until the
	 * load ends. Mode 0 shows the bar and a random tip. loadGameStateAside uses mode 1, which draws
	 * the aside instead.
	 */
	public void loadGameState(int newgamestate, int loadindex) {
		this.newgamestate = (byte) newgamestate;
		this.loadindex = (byte) loadindex;
		loadingstate = 0;
		gamestate = GAMESTATE_LOADING;
		loadingindex = 0;
		setloadingword(moveword[Util.getARandomInt(moveword.length)]);
		sound.closeMusic();
	}

	/**
	 * Like loadGameState but in mode 1, with no new tip. The aside drawn by logic gates each step
	 * through asidecounter.
	 */
	public void loadGameStateAside(int newgamestate, int loadindex) {
		this.newgamestate = (byte) newgamestate;
		this.loadindex = (byte) loadindex;
		loadingstate = 1;
		gamestate = GAMESTATE_LOADING;
		loadingindex = 0;
		sound.closeMusic();
	}

	/**
	 * The rdindex value that makes addStringToBox prefix each line with the colour marker carried
	 * from the line before.
	 */
	final static byte GENERALFILLSCREEN = 0;

	public void loadProcess() {
		switch (loadingstate) {
		case 0:
			loadLogic();
			break;
		case 1:
			// Nothing loads until the aside has finished and set asidecounter to -1.
			if (logic.asidecounter == -1) {
				loadLogic();
			}
			break;
		}
	}

	/**
	 * Each call runs one step. The call after the last step starts the music, enters newgamestate
	 * and runs the entry checks. Example: row 4 has 3 steps, so the state changes on the fourth
	 * frame.
	 */
	public void loadLogic() {
		// loadindex must be a valid resdata row.
		if (loadingindex < resdata[loadindex].length) {
			createres(resdata[loadindex][loadingindex]);
			loadingindex++;
		} else {
			// Music starts before the state change, so callKeyProcess and setGameKeyProcess can
			// rebuild the same track from musicIndex.
			if (loadmusicindex > -1) {
				createMusic(loadmusicindex);
				sound.playMusic();
			}
			// Goes through changeGameState, so lastgamestate becomes the loading state and the
			// touch layout is set at once.
			changeGameState(newgamestate);
			switch (newgamestate) {
			case GAMESTATE_VILLAGE:
				mapm.checkRPGEvent(rolem.RPGplayerbox);
				rolem.RPGpaixuProcess();
				break;
			case GAMESTATE_FIGHT:
			case GAMESTATE_MINIMAP:
				mapm.checkEvent(rolem.playerbox, 1);
				rolem.paixuProcess();
				break;
			case GAMESTATE_MENU:
				// Posts to mHandler so gameOver runs on the Looper thread the Handler was created
				// on, not on the game thread.
				mHandler.sendEmptyMessage(0);
				break;
			}
			// Asks for collection once, after every step of the row has run.
			System.gc();
		}
	}

	/**
	 * Draws in one colour and ignores '$' markers and transx.
	 */
	public void drawString(String str, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * Walks the string, where "$d" sets the colour to colorlist[d] and any other char is drawn and
	 * advances x. Example: "$6Hi" draws "Hi" in 0xFFFFFF. Drawing starts in black (0). The digit
	 * must be 0 to 7: 8 or 9 overruns colorlist, a non-digit throws NumberFormatException, and a
	 * trailing '$' throws StringIndexOutOfBoundsException.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		// HT centres on the width without markers. Each char is then drawn left-top aligned, and
		// transx is not added.
		switch (anchor) {
		case HT:
			x = x - (getStringWidth(str) >> 1);
			break;
		}
		int color = 0;
		for (int j = 0; j < str.length(); j++) {
			char ch = str.charAt(j);
			if (ch == '$') {
				j++;
				int colorindex = Integer.parseInt(new StringBuilder().append(
						str.charAt(j)).toString());
				color = colorlist[colorindex];
			} else {
				g.setColor(color);
				g.drawChar(ch, x, y, Graphics.LEFT | Graphics.TOP);
				x += Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL).charWidth(ch);
			}
		}
	}

	/**
	 * Splits source into lines at each '|' and wherever the next char would go past pageW,
	 * measuring only visible chars. With GENERALFILLSCREEN, each line after the first without its
	 * own marker gets the last colour of the line before. Example: "$7ab|cd" gives "$7ab" and
	 * "$7cd". Empty source gives no lines. A '|' next to another '|' or at the start makes an
	 * empty segment, which addStringToBox can't index.
	 */
	public String[] formatword(String source, int pageW, int rdindex) {
		Vector lines = new Vector();
		char colorinfo = '0';
		int linestart = 0;
		int pos = -1;
		int markerpos;
		int linewidth = 0;
		while (linestart < source.length()) {
			pos++;
			if (pos <= source.length() - 1) {
				// A hard break. The '|' itself is dropped, and the colour carried forward is the
				// last marker in the finished line.
				if (source.charAt(pos) == '|') {
					String line = source.substring(linestart, pos);
					addStringToBox(lines, line, colorinfo, rdindex);
					markerpos = line.lastIndexOf('$');
					if (markerpos > -1) {
						colorinfo = line.charAt(markerpos + 1);
					}
					linestart = pos + 1;
					linewidth = 0;
				} else if (source.charAt(pos) == '$') {
					pos++;

					continue;
				} else {
					linewidth += Font.getFont(Font.FACE_SYSTEM,
							Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(
							source.charAt(pos));
					// The character that overflowed starts the next line and is measured again
					// there, because pos steps back.
					if (linewidth > pageW) {
						String line = source.substring(linestart, pos);
						addStringToBox(lines, line, colorinfo,
								rdindex);
						markerpos = line.lastIndexOf('$');
						if (markerpos > -1) {
							colorinfo = line.charAt(markerpos + 1);
						}

						linestart = pos;
						pos--;
						linewidth = 0;
					}
				}
			} else {
				String line = source.substring(linestart);
				addStringToBox(lines, line, colorinfo, rdindex);
				markerpos = line.lastIndexOf('$');
				if (markerpos > -1) {
					line.charAt(markerpos + 1);
				}
				break;
			}
		}
		// Copies the Vector into an array sized to the line count.
		String[] s = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			s[i] = (String) lines.elementAt(i);
		}
		return s;
	}

	/**
	 * Adds one line, with the carried colour prefix when rdindex is GENERALFILLSCREEN.
	 */
	private void addStringToBox(Vector lines, String newstring,
			char colorinfo, int rdindex) {
		if (rdindex == GENERALFILLSCREEN) {
			// charAt(0) needs a non-empty line.
			if (newstring.charAt(0) != '$') {
				StringBuffer strb = new StringBuffer("$");
				strb.append(colorinfo);
				strb.append(newstring);
				newstring = strb.toString();
			}
		}
		lines.addElement(newstring);
	}

	/**
	 * Draws showline line slots from startline, one FONTH_CHT apart. Indices outside s are
	 * skipped, so startline may be negative or past the end. Each line goes through the
	 * marker-aware drawString.
	 */
	public void drawStringArry(String[] s, int x, int y, int anchor,
			int startline, int showline, int stringcolor) {
		int lineindex;
		g.setColor(stringcolor);
		for (int i = 0; i < showline; i++) {
			lineindex = i + startline;
			// Slot i is drawn at its slot position even when earlier slots were skipped.
			if (lineindex > -1 && lineindex < s.length) {
				drawString(s[lineindex], x, i * FONTH_CHT + y, anchor);
			}
		}
	}

	/**
	 * Typewriter reveal: only the first stringnum visible chars, counted across all lines, are
	 * drawn. Markers are not counted, and the colour carries from line to line. Example: stringnum
	 * 5 over "$7abc" and "$7def" draws "abc" and "de".
	 */
	public void drawStringArryTyping(String[] s, int x, int y, int anchor,
			int startline, int showline, int bcolor, byte stringnum) {
		int lineindex;
		String line;
		int charx;
		char ch;
		int shownum = 0;

		int color = 0;

		g.setColor(bcolor);
		for (int i = 0; i < showline; i++) {
			lineindex = i + startline;
			if (lineindex > -1 && lineindex < s.length) {
				line = s[lineindex];
				charx = x;

				switch (anchor) {
				case HT:
					charx = charx - (getStringWidth(line) >> 1);
				}

				// Once shownum reaches stringnum, later lines draw nothing but are still visited.
				for (int j = 0; j < line.length() && shownum < stringnum; j++) {
					ch = line.charAt(j);
					if (ch == '$') {
						j++;
						int colorindex = Integer
								.parseInt(new StringBuilder().append(
										line.charAt(j)).toString());
						color = colorlist[colorindex];
					} else {
						g.setColor(color);
						g.drawChar(ch, charx, i * FONTH_CHT + y,
								Graphics.LEFT | Graphics.TOP);
						charx += Font.getFont(Font.FACE_SYSTEM,
								Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(
								ch);
						shownum++;
					}
				}
			}
		}
	}

	/**
	 * Draws lines without parsing '$' markers. Every slot is white except the last slot (showline
	 * - 1), whose grey is counter * 0x111111. Example: counter 8 gives 0x888888, 15 gives
	 * 0xFFFFFF, and -1 keeps white.
	 */
	public void drawStringArryFadeLast(String[] s, int x, int y, int anchor,
			int startline, int showline, int counter) {
		int lineindex;
		String line;
		int charx;
		char ch;
		for (int i = 0; i < showline; i++) {
			lineindex = i + startline;
			if (lineindex > -1 && lineindex < s.length) {
				line = s[lineindex];
				charx = x;
				switch (anchor) {
				case HT:
					charx = charx - (getStringWidth(line) >> 1);
					break;
				}
				int color = 0xffffff;
				// The fade depends on the slot position, not on whether the slot holds the last
				// line of s.
				if (i == showline - 1) {
					if (counter > -1) {
						color = counter * 0x111111;
					}
				}
				for (int j = 0; j < line.length(); j++) {
					ch = line.charAt(j);
					g.setColor(color);
					g.drawChar(ch, charx, i * FONTH_CHT + y,
							Graphics.LEFT | Graphics.TOP);
					charx += Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
							Font.SIZE_SMALL).charWidth(ch);
				}
			}
		}
	}

	/**
	 * Like drawStringArryFadeLast, but the grey level applies to every line.
	 */
	public void drawStringArryFadeAll(String[] s, int x, int y, int anchor,
			int startline, int showline, int counter) {
		int lineindex;
		String line;
		int charx;
		char ch;
		int color = 0xffffff;
		// One grey for every line, as in the last slot of drawStringArryFadeLast.
		if (counter > -1) {
			color = counter * 0x111111;
		}
		for (int i = 0; i < showline; i++) {
			lineindex = i + startline;
			if (lineindex > -1 && lineindex < s.length) {
				line = s[lineindex];
				charx = x;
				switch (anchor) {
				case HT:
					charx = charx - (getStringWidth(line) >> 1);
					break;
				}
				for (int j = 0; j < line.length(); j++) {
					ch = line.charAt(j);
					g.setColor(color);
					g.drawChar(ch, charx, i * FONTH_CHT + y,
							Graphics.LEFT | Graphics.TOP);
					charx += Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
							Font.SIZE_SMALL).charWidth(ch);
				}
			}
		}
	}

	/**
	 * Width of the visible text: each '$' and the char after it are skipped. Example: "$7ab"
	 * measures as "ab". The HT centring and the scrollers use this.
	 */
	public int getStringWidth(String str) {
		int wid = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '$') {
				i++;
			} else {
				wid += Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL).charWidth(str.charAt(i));
			}
		}
		return wid;
	}

	/**
	 * Count of visible chars, with "$d" pairs skipped. Example: "$7abc" gives 3.
	 */
	public int getStringLength(String str) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '$') {
				i++;
			} else {
				len++;
			}
		}
		return len;
	}

	/**
	 * Wrap width for the loading tip passed to formatword.
	 */
	final int LOADINGWORDW = 620;

	/**
	 * Tip lines shown under the loading bar, rebuilt by setloadingword on each loadGameState.
	 */
	String[] loadingword;

	Image loadimage;

	/**
	 * Full width and height of the bar, in pixels.
	 */
	final short LOADINGW = 200;
	final short LOADINGH = 58;

	public void initloading() {
		loadimage = Util.createImage1("/ui/loading.png");
	}

	/**
	 * Wraps the tip to LOADINGWORDW with colour prefixes so it can be drawn by drawStringArry.
	 */
	public void setloadingword(String word) {
		loadingword = null;
		loadingword = formatword(word,
				LOADINGWORDW, GENERALFILLSCREEN);
	}

	/**
	 * Mode 0 draws the bar, image and tip. Mode 1 leaves everything to logic.drawaside.
	 */
	public void drawLoading() {
		fillRect(0, 0, 0, WIDTH, HEIGHT);
		switch (loadingstate) {
		case 0:
			// Percent is truncated first and then scaled to 200 px. Example: step 6 of a 12-entry
			// row gives 50%, a 100 px bar.
			int loadw = (loadingindex * 100 / resdata[loadindex].length) * LOADINGW / 100;
			fillRect(0xffb404, 220, 262, loadw, LOADINGH);
			drawImage(loadimage, 320, 320, HB, TRANS_NONE);
			if (loadingword != null) {
				drawStringArry(loadingword, 320, 210, HT, 0,
						loadingword.length, 0xffffff);
			}
			break;
		case 1:
			logic.drawaside();
			break;
		}
	}

	/**
	 * Scratch values set by each drawModule call, and overwritten by the next one.
	 */
	int moduleIndex;
	int moduleh;
	int modulex;
	int moduley;
	int modulew;

	/**
	 * Five shorts per module: image index, source x, source y, width, height (see drawModule with
	 * the modules array).
	 */
	short[] uimodules;
	/**
	 * Four shorts per frame part: module index, transform, x offset, y offset.
	 */
	short[][] uiframes;
	/**
	 * Frame indices sit at even positions (frameindex * 2); drawUiAction reads only those.
	 */
	byte[][] uiactions;

	Image[] uiimages;

	Image screeneff;

	/**
	 * Util.readActData fills shared static arrays, so the references must be copied before
	 * clearActdata or the next read.
	 */
	public void initUi() {
		Util.readActData("/data/ui.data");
		uimodules = Util.modules;
		uiframes = Util.frames;
		uiactions = Util.actions;
		Util.clearActdata();
		uiimages = new Image[8];
		for (int i = 0; i < uiimages.length; i++) {
			uiimages[i] = Util.createImage1("/ui/ui" + i + ".png");
		}
		screeneff = Util.createImage1("/ui/screen.png");
	}

	/**
	 * Draws frame number frameindex of an action through its uiactions entry.
	 */
	public void drawUiAction(int actiondex, int frameindex, int x, int y,
			int anchor) {
		drawUiFrame(uiactions[actiondex][frameindex * 2], x, y, anchor);
	}

	/**
	 * Draws every part of a UI frame relative to (rx, ry), stepping four shorts per part.
	 */
	public void drawUiFrame(int frameindex, int rx, int ry, int panchor) {
		for (int i = 0; i < uiframes[frameindex].length; i += 4) {
			drawModule(uiimages, uimodules, uiframes[frameindex][i],
					uiframes[frameindex][i + 2], uiframes[frameindex][i + 3],
					panchor, uiframes[frameindex][i + 1], rx, ry);
		}
	}

	/**
	 * Draws one UI module untransformed at (rx, ry); drawnum and drawjiantou use it for digits and
	 * arrows.
	 */
	public void drawUIModule(int mindex, int rx, int ry, int panchor, int mtrans) {
		drawModule(uiimages, uimodules, mindex, 0, 0, panchor, mtrans, rx, ry);
	}

	/**
	 * Same walk as drawUiFrame for any set of images, modules and frames, such as the
	 * touch-control sets.
	 */
	public void drawFrame(Image[] images, short[] modules, short[][] frames,
			int frameindex, int rx, int ry, int anchor) {
		for (int i = 0; i < frames[frameindex].length; i += 4) {
			drawModule(images, modules, frames[frameindex][i],
					frames[frameindex][i + 2], frames[frameindex][i + 3],
					anchor, frames[frameindex][i + 1], rx, ry);
		}
	}

	/**
	 * Looks up module mindex in the five-short table and draws its region. Example: mindex 3 reads
	 * modules[15..19].
	 */
	public void drawModule(Image[] images, short[] modules, int mindex,
			int mx, int my, int anchor, int trans, int rx, int ry) {
		moduleIndex = mindex * 5;
		drawModule(images[modules[moduleIndex]], mx, my, anchor, trans, rx, ry,
				modules[moduleIndex], modules[moduleIndex + 1],
				modules[moduleIndex + 2], modules[moduleIndex + 3],
				modules[moduleIndex + 4]);
	}

	/**
	 * The panel helpers below fill fixed rectangles, then draw a UI frame around them at a fixed
	 * centre of x 320.
	 */
	public void drawUIbackground() {
		fillRect(0x573e32, 0, 0, WIDTH, HEIGHT);
		fillRect(0xddcc89, 3, 3, 634, 354);
		drawUiFrame(5, 320, 180, LT);
	}

	public void drawJianPuFrame() {
		fillRect(0x573e32, 200, 0, 240, HEIGHT);
		fillRect(0xddcc89, 203, 3, 234, 354);
		drawUiFrame(34, 320, 160, LT);
	}

	public void drawMenuFrame() {
		fillRect(0xeacd88, 146, 51, 348, 187);
		fillRect(0x876a57, 156, 61, 328, 167);
		drawUiFrame(32, 320, 160, LT);
	}

	public void drawCommandFrame() {
		fillRect(0xeacd88, 100, 60, 440, 142);
		fillRect(0x876a57, 110, 70, 415, 122);
		drawUiFrame(8, 320, 130, LT);
	}

	public void drawTishiFrame() {
		drawUiFrame(9, 320, 92, LT);
	}

	public void drawInfoFrame() {
		fillRect(0x876a57, 218, 212, 204, 110);
		drawUiFrame(14, 320, 202, LT);
	}

	public void drawInfoBar() {
		fillRect(0x876a57, 40, 295, 560, 33);
		drawUiFrame(11, 320, 285, LT);
	}

	public void drawSideInfoFrame() {
		fillRect(0x876a57, 370, 50, 240, 250);
		drawUiFrame(53, 320, 180, LT);
	}

	public void drawQiTaFrame() {
		fillRect(0x876a57, 50, 50, 540, 270);
		drawUiFrame(30, 320, 160, LT);
	}

	public void drawMissionFrame() {
		fillRect(0x9c8e7a, 40, 41, 560, 128);
		fillRect(0x9c8e7a, 41, 40, 558, 130);
		fillRect(0x876a57, 30, 193, 580, 130);
		drawUiFrame(33, 320, 160, LT);
	}

	public void drawMake(int rx, int ry) {
		drawUiFrame(12, rx, ry, LT);
	}

	public void drawYes(int rx, int ry) {
		drawUiFrame(6, rx, ry, LT);
	}

	public void drawNo(int rx, int ry) {
		drawUiFrame(7, rx, ry, LT);
	}

	/**
	 * Digit styles for drawnum: each picks a first module index and a digit width.
	 */
	final static byte NUM_GOLD = 0;
	final static byte NUM_POINT = 1;

	/**
	 * Draws num as one UI module per digit, module index + digit. HT, HB and RB shift rx left and
	 * switch to a left anchor. Example: NUM_POINT, 12, HT at 320 gives 2 * 8 = 16 px, so drawing
	 * starts at 312. Returns that left x. num must not be negative, since '-' can't be parsed as a
	 * digit.
	 */
	public int drawnum(int type, int num, int rx, int ry, int panchor) {
		String s = Integer.toString(num);
		int index = getnumindex(type);
		int ww = getnumwidth(type);
		// Anchors other than HT, HB and RB are passed through unchanged.
		switch (panchor) {
		case HT:
			rx -= (s.length() * ww) >> 1;
			panchor = LT;
			break;
		case HB:
			rx -= (s.length() * ww) >> 1;
			panchor = LB;
			break;
		case RB:
			rx -= (s.length() * ww);
			panchor = LB;
			break;
		}
		int digitx = rx;
		for (int i = 0; i < s.length(); i++) {
			drawUIModule(
					index
							+ Integer
									.parseInt(new StringBuilder().append(
											s.charAt(i)).toString()), digitx, ry,
					panchor, TRANS_NONE);
			digitx += ww;
		}
		return rx;
	}

	/**
	 * Draws "num sep num1" with the module at index + 10 as the separator. Example: 3 and 5 in
	 * NUM_POINT, HB at 320, gives 3 * 8 = 24 px, so drawing starts at 308.
	 */
	public void drawnum(int type, int num, int num1, int rx, int ry, int panchor) {
		String s = Integer.toString(num);
		String s1 = Integer.toString(num1);
		int index = getnumindex(type);
		int ww = getnumwidth(type);
		switch (panchor) {
		case HT:
			rx -= (s.length() + s1.length() + 1) * ww >> 1;
			panchor = LT;
			break;
		case HB:
			rx -= (s.length() + s1.length() + 1) * ww >> 1;
			panchor = LB;
			break;
		case RB:
			rx -= (s.length() + s1.length() + 1) * ww;
			panchor = LB;
			break;
		}

		for (int i = 0; i < s.length(); i++) {
			drawUIModule(
					index
							+ Integer
									.parseInt(new StringBuilder().append(
											s.charAt(i)).toString()), rx, ry,
					panchor, TRANS_NONE);
			rx += ww;
		}
		// The separator counts as one digit width in the centring above.
		drawUIModule(index + 10, rx, ry, panchor, TRANS_NONE);
		rx += ww;
		for (int i = 0; i < s1.length(); i++) {
			drawUIModule(
					index
							+ Integer
									.parseInt(new StringBuilder().append(
											s1.charAt(i)).toString()), rx, ry,
					panchor, TRANS_NONE);
			rx += ww;
		}
	}

	/**
	 * Unknown types give 0.
	 */
	public int getnumindex(int type) {
		int i = 0;
		switch (type) {
		case NUM_GOLD:
			i = 11;
			break;
		case NUM_POINT:
			i = 50;
			break;
		}
		return i;
	}

	/**
	 * Unknown types give 0, which would stack every digit in the same spot.
	 */
	public int getnumwidth(int type) {
		int w = 0;
		switch (type) {
		case NUM_GOLD:
			w = 6;
			break;
		case NUM_POINT:
			w = 8;
			break;
		}
		return w;
	}

	/**
	 * Number of records newRMS expects in the store.
	 */
	final byte RMSNUM = 7;

	/**
	 * If the store does not hold exactly RMSNUM records, RMSNUM one-byte records are appended,
	 * however many it already had.
	 */
	public void newRMS() {
		if (rms.getNumRMS() != RMSNUM) {
			byte[] data = new byte[1];
			for (int i = 0; i < RMSNUM; i++) {
				rms.addRMS(data);
			}
		}
	}

	
	/**
	 * Writes through rms with no open or close here, so a caller that needs the store open must
	 * open it first, as onStartGame does around getRecord.
	 */
	public void setRecord(byte[] data, int index) {
		rms.setRMS(index, data);
	}

	
	public byte[] getRecord(int index) {
		return rms.readRMS(index);
	}

	
	/**
	 * Only stops the loop; clean-up runs in destroyGame once the current frame ends.
	 */
	public void quitGame() {
		isrunning = false;
	}

	
	/**
	 * Stops music and asks the midlet to destroy the app unconditionally.
	 */
	private void destroyGame() {
		sound.closeMusic();
		
		midlet.destroyApp(true);
		
	}

	/**
	 * Builds the file name "/data/<id>.mid". istongguan overrides the id with 5. musicIndex keeps
	 * the id that was used so the track can be rebuilt after a pause or a volume change.
	 */
	public void createMusic(int soundID) {
		if (istongguan) {
			musicIndex = 5;
		} else {
			musicIndex = soundID;
		}
		sound.createMusic("/data/" + musicIndex + ".mid");
	}

	/**
	 * Track last created; -1 until createMusic has run.
	 */
	int musicIndex = -1;

	/**
	 * Lines per help or about page; scrolling and the more-below arrow use it.
	 */
	final byte showline = 8;

	public void choicMusicKeyProcess() {
		// Both choices enter the menu through row 0: KeyOK sets volume 2, and KeyCancel mutes.
		if (Control.IsKeyDown(KeyOK)) {
			sound.volume = 2;
			loadGameState(GAMESTATE_MENU, 0);
		} else if (Control.IsKeyDown(KeyCancel)) {
			sound.volume = 0;
			loadGameState(GAMESTATE_MENU, 0);
		}
	}

	/**
	 * Yes/no prompt in outlined text, with the answers in the bottom corners.
	 */
	public void drawChoicMusic() {
		drawcolorstring("是否开启音乐？", 320, 180, HB, 0xffffff,
				0x00003a41);
		drawcolorstring("是", 10, 350, LB, 0xe2ffdc, 0x00003a41);
		drawcolorstring("否", 630, 350, RB, 0xffffff, 0x00003a41);
	}

	/**
	 * Volume screen keys. Left and right step sound.volume within 0..4, then rebuild and restart
	 * the track so the new level applies. Cancel returns to menu sub-state 0 or system menu
	 * sub-state 0, depending on gamestate.
	 */
	public void setGameKeyProcess() {
		if (Control.IsKeyDown(KeyOK | KeyFire)) {
			switch (gamestate) {
			default:
				break;
			}
		} else if (Control.IsKeyDown(KeyLeft)) {
			// Pre-decrement and clamp: volume 0 stays 0.
			sound.volume = --sound.volume < 0 ? 0 : sound.volume;
			createMusic(musicIndex);
			sound.setVolume();
			sound.playMusic();
		} else if (Control.IsKeyDown(KeyRight)) {
			sound.volume = ++sound.volume > 4 ? 4 : sound.volume;
			createMusic(musicIndex);
			sound.setVolume();
			sound.playMusic();
		} else if (Control.IsKeyDown(KeyCancel)) {
			switch (gamestate) {
			case GAMESTATE_MENU:
				menu.menustate = 0;
				break;
			case GAMESTATE_UI:
				logic.systemmenustate = 0;
				break;
			}
		}
	}

	/**
	 * Shows one bar per volume step, each 15 px taller than the one before and bottom-aligned at y
	 * 180. Example: volume 3 draws heights 20, 35 and 50 at x 300, 330 and 360. Volume 0 shows
	 * text instead.
	 */
	public void drawSetGame() {
		drawUIbackground();
		int x = 200;
		int y = 180;
		int h = 20;
		drawcolorstring("音量设置", x, y, HB, 0xffffff, 0x0);
		x += 100;
		if (sound.volume == 0) {
			drawcolorstring("静音", x + 60, y, HB, 0xffffff, 0x0);
		} else {
			for (int i = 0; i < sound.volume; i++) {
				fillRect(0xff00, i * 30 + 300, y - h, 20, h);
				drawRect(0x000000, i * 30 + 300, y - h, 20, h);
				h += 15;
			}
		}
		drawjiantou(DIRC, x - 20, y, RB);
		drawjiantou(DIRD, x + 120 + 20, y, LB);
		drawNo(WIDTH, HEIGHT);
	}

	/**
	 * MIDP calls this when the canvas leaves the screen. Keys are cleared so none stays held.
	 */
	public void hideNotify() {
		Control.ClearKey();
		
		// Already paused: setting the flag again would store GAMESTATE_CALL as callstate.
		if (gamestate != GAMESTATE_CALL) {
			isCalled = true;
			
		}
		
	}

	/**
	 * Cancel restores callstate directly, so lastgamestate is unchanged, and rebuilds the music
	 * that run closed on pause.
	 */
	private void callKeyProcess() {
		if (Control.IsKeyDown(KeyCancel)) {
			gamestate = callstate;
			createMusic(musicIndex);
			sound.setVolume();
			sound.playMusic();
		}
	}

	/**
	 * Pause screen: black background, centred title, and the return prompt in the lower right.
	 */
	private void drawCall() {
		fillRect(0, 0, 0, WIDTH, HEIGHT);
		drawcolorstring("游戏暂停", 320, 180, HB, 0xe2ffdc,
				0x00003a41);
		drawcolorstring("返回", 630, 350, RB, 0xe2ffdc, 0x00003a41);
	}

	/**
	 * Tips shown as the loading text and as the scrolling village banner; each is picked at
	 * random.
	 */
	final String[] moveword = {
			"不同的武器拥有不同的必杀技。",
			"特技发动后，触摸相应按键，会有追加攻击。",
			"剑谱可以通过完成支线任务获得。",
			"随时注意清理自己包内的物品，确保拥有充足的空间。",
			"武器的品质按照白绿蓝紫橙红逐步提升。",
			"外出冒险时，请保证药品的充足。",
			"触摸【地图】图标可打开迷你地图。",
			"每种武器都有自己的特点，而不单只是提升攻击力。",
			"快速滑动两次的【冲刺】，也可对目标造成伤害。",
			"触摸【任务】图标查看任务，触摸【武器】图标更换武器。",
			"触摸【技能】图标可发动特殊技能攻击。",
			"达成小游戏的积分目标，可以获得相应的称号。" ,
			"武斗牌是参加比武大会的唯一凭证。" ,
			"随着比武大会级别的提高，参赛需要的武斗牌数量也越来越多。" ,
			"神秘商人出售各种稀有素材而且是限量哦" ,
			"铜矿：梁山小道的山贼掉落。" ,
			"铁矿：二龙山的官兵，演武堂的官兵，野猪林的山贼和野猪掉落。" ,
			"钢矿：白虎堂小兵掉落。" ,
			"银矿：草料场及白虎山均有几率掉落。" ,
			"金矿：蔡京所率领的精锐部队才有可能掉落。" ,
			"白金矿：所有高级头领，比武大会中级以上头领掉落。" ,
			"珍珠：二龙山的爆弹兵和菜农掉落。" ,
			"玉石：野猪林的菜农和演武堂的爆弹兵掉落。" ,
			"水晶：二龙山及草料场掉落。" ,
			"钻石：蔡京所率领的精锐部队才有可能掉落。" ,
			"陨星：所有高级头领，比武大会中级以上头领掉落。" ,
			"玄武护符：鲁智深易掉落。" ,
			"白虎之怒：蔡香易掉落。" ,
			"青龙玉佩：林冲易掉落。" ,
			"朱雀之羽：李应易掉落。" ,
			"狡诈之心：陆谦易掉落。 " ,
			"霸王之血：蔡京易掉落。" ,
			"武器不是万能的，没有武器是万万不能的。" ,
			"钱不是万能的，没有钱也是万万不能的。" ,
			"多使用特技攻击会让游戏更轻松。" ,
			"支线任务会得到稀有铸造秘籍。" ,
			"李家庄有奖励丰厚的支线任务。" ,
			"少林寺达摩院有很多支线任务。" ,
			"神秘商人会出售极其稀有的珍贵材料。" ,
			"高级必杀技发动后，触摸相应按键，会有追加攻击。" ,
			"不同的武器附加属性和特殊技能都会有区别。" ,
			"当感觉敌人难打时，说明需要锻造更高级的武器了。"
	};

	/**
	 * Drawn only in the village. State 0 counts painted frames and picks a random tip every 100;
	 * state 1 scrolls it. Because the counters move here, the banner timing follows paint calls.
	 */
	private void drawmoveword() {
		switch (movewordstate) {
		case 0:
			if (++movewordtime == 100) {
				movewordtime = 0;
				setMoveWord(Util.getARandomInt(moveword.length));
			}
			break;
		// Moves 4 px left per paint. It wraps once the text is fully off the left edge, that is x
		// < -width: a 300 px tip that starts at WIDTH takes about (WIDTH + 300) / 4 frames.
		case 1:
			drawUiFrame(48, 0, 0, LT);
			drawcolorstring(currentmoveword, wordmovex, 2, LT,
					0xffffff, 0);
			wordmovex -= 4;
			if (wordmovex < -wordw) {
				wordmovex = WIDTH;
				movewordstate = 0;
			}
			break;
		}
	}

	/**
	 * Starts scrolling tip index from the right edge; the width is measured once for the stop
	 * test.
	 */
	private void setMoveWord(int index) {
		currentmoveword = moveword[index];
		wordw = getStringWidth(currentmoveword);
		wordmovex = WIDTH;
		movewordstate = 1;
	}

	/**
	 * Bottom scroller in yellow, set by setShenmiWord and drawn in the fight, village and
	 * whole-map screens. It moves in paint like the tip banner.
	 */
	String shenmiword;
	int shenmiwordx;
	int shenmiwordw;
	byte shenmiwordstate;

	/**
	 * State 1 scrolls 4 px per paint, then stops itself at 0. State 0 draws nothing.
	 */
	private void drawShenmiWord() {
		switch (shenmiwordstate) {
		case 1:
			drawUiFrame(48, 0, 334, LT);
			drawcolorstring(shenmiword, shenmiwordx, 358, LB,
					0xffed52, 0);
			shenmiwordx -= 4;
			if (shenmiwordx < -shenmiwordw) {
				shenmiwordx = WIDTH;
				shenmiwordstate = 0;
			}
			break;
		}
	}

	/**
	 * Starts the bottom scroller from the right edge.
	 */
	public void setShenmiWord(String word) {
		shenmiword = word;
		shenmiwordw = getStringWidth(shenmiword);
		shenmiwordx = WIDTH;
		shenmiwordstate = 1;
	}

	/**
	 * Outlined text: bcolor is drawn at the four 1 px offsets, then stringcolor on top. Markers
	 * are not parsed, and transx/transy are added.
	 */
	public void drawcolorstring(String str, int x, int y, int anchor,
			int stringcolor, int bcolor) {
		x += transx;
		y += transy;
		g.setColor(bcolor);
		g.drawString(str, x, y - 1, anchor);
		g.setColor(bcolor);
		g.drawString(str, x, y + 1, anchor);
		g.setColor(bcolor);
		g.drawString(str, x - 1, y, anchor);
		g.setColor(bcolor);
		g.drawString(str, x + 1, y, anchor);
		g.setColor(stringcolor);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * Marker-aware variant: each char is drawn with the given anchor and x advanced by its width;
	 * transx is not added.
	 */
	public void drawcolorstring(String str, int x, int y, int anchor) {
		int color = 0;
		for (int j = 0; j < str.length(); j++) {
			char ch = str.charAt(j);
			if (ch == '$') {
				j++;
				int colorindex = Integer.parseInt(new StringBuilder().append(
						str.charAt(j)).toString());
				color = colorlist[colorindex];
			} else {
				g.setColor(color);
				g.drawChar(ch, x, y, anchor);
				x += Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_SMALL).charWidth(ch);
			}
		}
	}

	/**
	 * Help or about pages and their titles, built by gethelpinfo or getaboutinfo and released on
	 * Cancel.
	 */
	String helptitle[];
	String helpinfo[][];
	/**
	 * Current page and first visible line.
	 */
	byte helpIndex;
	byte startLine;

	/**
	 * Up/down scroll within the page; holding for 10 counts repeats. Left/right change page with
	 * wrap-around and reset the scroll. Cancel leaves and frees the pages.
	 */
	public void helpKeyProcess() {
		if (Control.IsKeyDown(KeyUp)
				|| Control.IsKeyHold(KeyUp, 10)) {
			startLine = --startLine < 0 ? 0 : startLine;
		} else if (Control.IsKeyDown(KeyDown)
				|| Control.IsKeyHold(KeyDown, 10)) {
			// Largest start line that still fills the page. Example: 20 lines gives 12; a page
			// shorter than showline gives 0.
			byte maxstartline = (byte) (helpinfo[helpIndex].length - showline);
			if (maxstartline < 0) {
				maxstartline = 0;
			}
			startLine = ++startLine > maxstartline ? maxstartline : startLine;
		} else if (Control.IsKeyDown(KeyLeft)
				|| Control.IsKeyHold(KeyLeft, 10)) {
			// Wraps from the first page to the last, and from the last back to the first on Right.
			helpIndex = --helpIndex < 0 ? (byte) (helpinfo.length - 1)
					: helpIndex;
			startLine = 0;
		} else if (Control.IsKeyDown(KeyRight)
				|| Control.IsKeyHold(KeyRight, 10)) {
			helpIndex = ++helpIndex > helpinfo.length - 1 ? 0 : helpIndex;
			startLine = 0;
		} else if (Control.IsKeyDown(KeyCancel)) {
			switch (gamestate) {
			case GAMESTATE_MENU:
				menu.menustate = 0;
				break;
			case GAMESTATE_UI:
				logic.systemmenustate = 0;
				break;
			}
			// Clearing the arrays means drawHelp must not run again until inithelp or initabout
			// rebuilds them.
			helptitle = null;
			helpinfo = null;
		}
	}

	public void inithelp() {
		gethelpinfo();
		helpIndex = 0;
		startLine = 0;
	}

	public void gethelpinfo() {

		String[] title = { "游戏介绍", "游戏操作", "掉落列表", "其他", "温馨提示" };

		String[] info = {
				
				"$7北宋年间，皇帝昏庸，奸臣当道，民不聊生，各地英雄纷纷揭竿而起。传说每当凡间陷入混乱，妖孽当道之时，天庭斗部便会派下三十六天罡，七十二地煞替天行道，惩治罪恶。主人公无双，从小在梁山脚下长大。某一天，在吴用大叔的指点下，为集齐家传流散的神秘铸剑谱，寻找谜样的少女，踏上了惩奸除恶的道路。",
				
				"$7旅行中：|点击屏幕可以移动到想去的位置。|触摸【地图】图标开关地图。|触摸【任务】图标快速打开日志列表。|触摸【武器】图标快速打开武器背包。|战斗中：|上下左右滑动屏幕移动。|同方向快速两次滑动发动冲刺技能。|触摸【攻击】按钮攻击。|触摸【技能】发动特殊技能。|触摸【药瓶】使用回复道具。|触摸【地图】图标打开地图。|触摸【任务】图标快速打开日志列表。|触摸【武器】图标快速打开武器背包。",
				
				"$7铜矿：梁山小道的山贼掉落。|铁矿：二龙山、演武堂的官兵，野猪林的山贼和野猪掉落。|钢矿：白虎堂小兵掉落。|银矿：草料场及白虎山均有几率掉落。|金矿：蔡京所率领的精锐部队才有可能掉落。|白金矿：所有高级头领，比武大会中级以上首领掉落。|珍珠：二龙山的爆弹兵和菜农掉落。|玉石：野猪林的菜农和演武堂的爆弹兵掉落。|水晶：二龙山及草料场掉落。|钻石：蔡京所率领的精锐部队才有可能掉落。|陨星：所有高级头领，比武大会中级以上首领掉落。|玄武护符：鲁智深易掉落。|白虎之怒：蔡香易掉落。|青龙玉佩：林冲易掉落。|朱雀之羽：李应易掉落。|狡诈之心：陆谦易掉落。 |霸王之血：蔡京易掉落。",
				
				"$7存档处不仅可以保存进度，还能恢复满血。不同的武器拥有不同的攻击效果和技能。日志中可以参看任务地图上标出叹号的地方，可以接到任务。剑谱中可以查看武器获得方式。游戏中会提示神秘商人的位置，神秘商人可以购买到稀有材料。",
				
				"$7此游戏只支持横版模式和触摸操作。",

		};

		// Each page is wrapped to 540 px, and '|' in the text forces breaks.
		helpinfo = new String[info.length][];
		for (int i = 0; i < info.length; i++) {
			helpinfo[i] = formatword(info[i], 540,
					GENERALFILLSCREEN);
		}
		helptitle = title;
	}

	/**
	 * Title centred at the top, eight lines from startLine, page counter and side arrows only when
	 * there is more than one page, and up/down arrows only when there is more to scroll.
	 */
	public void drawHelp() {
		drawUIbackground();
		drawcolorstring(helptitle[helpIndex], 320, 5, HT, 0xffffff, 0);
		drawStringArry(helpinfo[helpIndex], 50, 40, LT, startLine,
				showline, 0);
		if (helpinfo.length > 1) {
			drawnum(NUM_POINT, helpIndex + 1, helpinfo.length, 320, 275,
					HB);
			drawjiantou(DIRC, 320 - 50, 270, RV);
			drawjiantou(DIRD, 320 + 50, 270, LV);
		}
		// Up arrow when lines are hidden above, down arrow when the last line is not yet shown.
		if (startLine != 0) {
			drawjiantou(DIRA, 320, 40, HB);
		}

		if (helpinfo[helpIndex].length > showline) {
			if (startLine != helpinfo[helpIndex].length - showline) {
				drawjiantou(DIRB, 320, 310, HT);
			}
		}
		drawNo(WIDTH, HEIGHT);
	}

	public void initabout() {
		getaboutinfo();
		helpIndex = 0;
		startLine = 0;
	}

	/**
	 * One page, so drawAbout shows no page counter.
	 */
	public void getaboutinfo() {
		String info = "$7PUBLISHER.EXAMPLE|示例网络集团|明日在线 今日再现|北京客服：000-00000000|service@publisher.example|内容提供：示例工作室";
		helpinfo = new String[1][];
		helpinfo[0] = formatword(info, 540,
				GENERALFILLSCREEN);
	}

	/**
	 * Same layout as drawHelp without the title, with the counter and arrows lower.
	 */
	public void drawAbout() {
		drawUIbackground();
		drawStringArry(helpinfo[helpIndex], 50, 40, LT, startLine,
				showline, 0);
		if (helpinfo.length > 1) {
			drawnum(NUM_POINT, helpIndex + 1, helpinfo.length, 320, 355,
					HB);
			drawjiantou(DIRC, 320 - 15, 350, RV);
			drawjiantou(DIRD, 320 + 15, 350, LV);
		}
		if (startLine != 0) {
			drawjiantou(DIRA, 320, 40, HB);
		}

		if (helpinfo[helpIndex].length > showline) {
			if (startLine != helpinfo[helpIndex].length - showline) {
				drawjiantou(DIRB, 320, 330, HT);
			}
		}
		drawNo(WIDTH, HEIGHT);
	}

	/**
	 * isFlush drives the white fight flash, flushCounter counts its painted frames, and flushdelay
	 * stretches those frames in run.
	 */
	boolean isFlush;
	byte flushCounter = 0;
	byte fillscreentime;
	short flushdelay;

	/**
	 * Called when a fight map is entered, so a flash from before does not carry over.
	 */
	public void initFlush() {
		isFlush = false;
		flushCounter = 0;
		fillscreentime = 0;
	}

	/**
	 * Starts a 10-frame white flash. drawbossdeath uses it to return to the fight.
	 */
	public void startFlush() {
		isFlush = true;
		flushCounter = 0;
	}

	/**
	 * Counted in paint: the tenth painted flash frame ends it.
	 */
	private void drawFlush() {
		fillRect(0xffffff, 0, 0, WIDTH, HEIGHT);
		if (++flushCounter == 10) {
			isFlush = false;
		}
	}

	public void showscreeneff() {
		if (fillscreentime == 0) {
			fillscreentime = 3;
		}
	}

	/**
	 * Offset added by the image and outlined-text helpers. Callers pair translate(-a) with
	 * translate(+a), and paint clears it at the end of each frame.
	 */
	int transx;
	int transy;

	/**
	 * Adds to the current offset rather than replacing it, so nested pairs add up.
	 */
	public void translate(int tx, int ty) {
		transx += tx;
		transy += ty;
	}

	/**
	 * Saved camera position while the background layer is drawn at half offset.
	 */
	int camerax;
	int cameray;

	/**
	 * World layers are drawn under the negative camera offset, from layer 0 at the back through
	 * doors, weather, sprites and layer 2 to the front weather. The HUD, stick and prompts are
	 * then drawn in screen space.
	 */
	public void drawFight() {
		if (isFlush) {
			// During a flash the back layers and fillBack are skipped, so the sprites and front
			// layer show over white.
			drawFlush();
			translate(-camera.getX(), -camera.getY());
			rolem.drawDoor();
			mapm.drawWeather(0, rolem.playerbox);
			rolem.drawSpritebox();
			mapm.drawMap(2);
			mapm.drawWeather(1, rolem.playerbox);
			logic.drawKey();
			translate(camera.getX(), camera.getY());
		} else {
			// The camera is halved for layer 0 and then restored from camerax/cameray before any
			// other layer.
			mapm.fillBack();
			camerax = camera.getX();
			cameray = camera.getY();
			// the background layer scrolls at half speed
			camera.x /= 2;
			camera.y /= 2;
			translate(-camera.getX(), -camera.getY());
			mapm.drawMap(0);
			translate(camera.getX(), camera.getY());
			camera.x = camerax;
			camera.y = cameray;
			translate(-camera.getX(), -camera.getY());
			mapm.drawMap(1);
			rolem.drawDoor();
			mapm.drawWeather(0, rolem.playerbox);
			rolem.drawSpritebox();
			mapm.drawMap(2);
			mapm.drawWeather(1, rolem.playerbox);
			logic.drawKey();
			translate(camera.getX(), camera.getY());

		}
		// The stick is hidden while a prompt is open or an event plays; the button pad is hidden
		// only during events.
		rolem.drawskillsKey();
		if (logic.isshowtishi == false) {
			if (mapm.isEventPlaying == false) {
				drawDraggkey();
			}
		}
		if (mapm.isEventPlaying == false) {
			drawPointerkey();
			logic.drawPanel(rolem.playerbox);
		}
		drawShenmiWord();
		logic.drawtishi();
		logic.drawMissionPlan();
	}

	/**
	 * Village scene: map layers with path, chests, doors and sprites between them, then the faces,
	 * missions and keys in world space; the scrollers and prompts go on top.
	 */
	public void drawVillage() {
		mapm.fillBack();
		translate(-camera.getX(), -camera.getY());
		mapm.drawMap(0);
		mapm.drawPath();
		rolem.drawRPGChest();
		rolem.drawRPGDoor();
		rolem.drawRPGSpritebox((byte) 0);
		mapm.drawMap(1);
		rolem.drawRPGSpriteFace();
		rolem.drawJianpu();
		logic.drawmissionicon();
		logic.drawKey();
		translate(camera.getX(), camera.getY());
		drawShenmiWord();
		logic.drawtishi();
		logic.drawMissionPlan();
	}

	/**
	 * Scene for the vegetable mini-game, with no chests, doors or scroller text.
	 */
	public void drawToucaiVillage() {
		mapm.fillBack();
		translate(-camera.getX(), -camera.getY());
		mapm.drawMap(0);
		mapm.drawPath();
		logic.drawVegetables();
		rolem.drawRPGSpritebox((byte) 0);
		mapm.drawMap(1);
		logic.drawKey();
		translate(camera.getX(), camera.getY());
	}

	/**
	 * Arrow directions for drawjiantou: up, down, left, right.
	 */
	final int DIRA = 0;
	final int DIRB = 1;
	final int DIRC = 2;
	final int DIRD = 3;

	
	/**
	 * Each arrow is nudged 1 px outward on alternate pairs of frames: publiccounter / 2 % 2 goes
	 * 0, 0, 1, 1.
	 */
	public void drawjiantou(int dir, int rx, int ry, int panchor) {
		
		switch (dir) {
		case DIRA:
			drawUIModule(21, rx, ry - publiccounter / 2 % 2, panchor, TRANS_NONE);
			break;
		case DIRB:
			drawUIModule(22, rx, ry + publiccounter / 2 % 2, panchor, TRANS_NONE);
			break;
		case DIRC:
			drawUIModule(23, rx - publiccounter / 2 % 2, ry, panchor, TRANS_NONE);
			break;
		case DIRD:
			drawUIModule(24, rx + publiccounter / 2 % 2, ry, panchor, TRANS_NONE);
			break;
		}
	}

	/**
	 * Transition state: switchscreenstate is 0 fading out, 2 at the switch point, 1 fading back
	 * in. switchscreentype picks the ramp.
	 */
	int switchscreenstate;
	int switchscreenshowtime;
	int switchscreentime;
	int switchscreentype;

	/**
	 * Target state and sub-case that switchScreenProcess acts on at the switch point.
	 */
	int switchscreengamestate;
	int switchgameloadstate;
	boolean isshowswitchscreen;
	
	int[] dimscreendata;

	/**
	 * Type 0 starts transparent and darkens; type 1 starts opaque black. Nothing runs until the
	 * next switchScreenProcess call.
	 */
	public void startSwitchScrren(int type, byte gstate, int loadstate) {
		switchscreentype = type;
		this.switchscreengamestate = gstate;
		this.switchgameloadstate = loadstate;
		switchscreenshowtime = 0;
		switchscreenstate = 0;
		// Types other than 0 and 1 leave screendata as it was.
		switch (switchscreentype) {
		case 0:
			for (int i = 0; i < screendata.length; i++) {
				screendata[i] = 0;
			}
			break;
		case 1:
			for (int i = 0; i < screendata.length; i++) {
				screendata[i] = 0xff000000;
			}
			break;
		}
		isshowswitchscreen = true;
	}

	/**
	 * Runs first in each gameProcess. It does nothing while loading, so a load started at the
	 * switch point finishes before the fade back in goes on.
	 */
	public void switchScreenProcess() {
		if (isshowswitchscreen) {
			// Pausing here leaves switchscreenstate at 1 through the load. The fade back in runs
			// after the new state is entered.
			if (gamestate != GAMESTATE_LOADING) {
				switch (switchscreentype) {
				case 0:
					switch (switchscreenstate) {
					case 0:
						// Adds 0x22 alpha per frame for 7 frames, from 0 to 0xEE000000. The int
						// goes negative, but the alpha byte is still right.
						int argb = screendata[0] + 0x22000000;
						for (int i = 0; i < screendata.length; i++) {
							screendata[i] = argb;
						}
						// After seven frames the screen is nearly black, and the next frame
						// performs the switch.
						if (++switchscreenshowtime == 7) {
							switchscreenshowtime = 0;
							switchscreenstate = 2;
						}
						break;
					case 1:
						// Lowers alpha by 0x22 per frame for 7 frames, back to 0, then ends the
						// transition.
						argb = screendata[0] - 0x22000000;
						for (int i = 0; i < screendata.length; i++) {
							screendata[i] = argb;
						}
						if (++switchscreenshowtime == 7) {
							isshowswitchscreen = false;
						}
						break;
					// Carries out the switch once: either a load through loadGameState, or a
					// direct change. Unknown targets do nothing but still go on to the fade back
					// in.
					case 2:
						switch (switchscreengamestate) {
						case GAMESTATE_VILLAGE:
							switch (switchgameloadstate) {
							case 0:
								loadGameState(GAMESTATE_VILLAGE, 2);
								break;
							case 2:
								loadGameState(GAMESTATE_VILLAGE, 7);
								break;
							case 4:
								loadGameState(GAMESTATE_VILLAGE, 9);
								break;
							case 5:
								mapm.RPGeventProcess(rolem.RPGplayerbox);
								camera.resetRPGCamera(rolem.RPGplayerbox);
								break;
							case 6:
								changeGameState(GAMESTATE_VILLAGE);
								logic.exitMiniGame0();
								break;
							case 7:
								changeGameState(GAMESTATE_VILLAGE);
								break;
							case 8:
								changeGameState(GAMESTATE_VILLAGE);
								logic.exitMiniGame2();
								break;
							case 9:
								loadGameState(GAMESTATE_VILLAGE, 15);
								break;
							}
							break;
						case GAMESTATE_FIGHT:
							switch (switchgameloadstate) {
							case 0:
								loadGameState(GAMESTATE_FIGHT, 3);
								break;
							case 1:
								mapm.readMapdata(mapm.nextmapindex);
								mapm.readEventdata(mapm.nextmapindex);
								rolem.setflushlist(mapm.mapindex);
								camera.setCamera(0, 0, WIDTH, HEIGHT, mapm.mapw,
										mapm.maph);
								rolem.clearBox();
								rolem.initNPC();
								rolem.initChest();
								rolem.initDoor();
								rolem.setPlayerPosBydoor();
								camera.resetCamera();
								rolem.flushAllEnemy();
								rolem.initBatterNum();
								initFlush();
								logic.checkmission(3, (byte) 0, mapm.mapindex);
								mapm.checkEvent(rolem.playerbox, 1);
								break;
							case 2:
								loadGameState(GAMESTATE_MINIMAP, 6);
								break;
							case 4:
								loadGameState(GAMESTATE_FIGHT, 8);
								break;
							case 5:
								mapm.eventProcess(rolem.playerbox);
								break;
							case 6:
								loadGameState(GAMESTATE_MENU, 12);
								break;
							}
							break;
						case GAMESTATE_WHOLEMAP:
							switch (switchgameloadstate) {
							case 0:
								switch (gamestate) {
								case GAMESTATE_VILLAGE:
									loadGameState(GAMESTATE_WHOLEMAP, 5);
									break;
								case GAMESTATE_FIGHT:
									loadGameState(GAMESTATE_WHOLEMAP, 4);
									break;
								}
								break;
							}
							break;
						case GAMESTATE_MINIGAME0:
							switch (switchgameloadstate) {
							case 0:
								logic.inithejiu();
								changeGameState(GAMESTATE_MINIGAME0);
								break;
							}
							break;
						case GAMESTATE_MINIGAME1:
							switch (switchgameloadstate) {
							case 0:
								logic.initdubo();
								changeGameState(GAMESTATE_MINIGAME1);
								break;
							}
							break;
						case GAMESTATE_MINIGAME2:
							switch (switchgameloadstate) {
							case 0:
								logic.inittoucai();
								changeGameState(GAMESTATE_MINIGAME2);
								break;
							}
							break;

						}
						// Set after the switch, so the fade back in starts as soon as any load has
						// finished.
						switchscreenstate = 1;
						break;
					}
					break;
				// Type 1 stays fully black: one frame, then eventProcess, then one frame, then it
				// ends.
				case 1:
					switch (switchscreenstate) {
					case 0:
						switchscreenstate = 2;
						break;
					case 2:
						mapm.eventProcess(rolem.playerbox);
						switchscreenstate = 1;
						break;
					case 1:
						isshowswitchscreen = false;
						break;

					}
					break;
				}
			}
		}
	}

	/**
	 * Draws the overlay row on every screen line. In state 2 of type 0 the screen is solid black.
	 */
	public void drawSwitchScreen() {
		if (isshowswitchscreen) {
			if (gamestate != GAMESTATE_LOADING) {
				switch (switchscreentype) {
				case 0:
					switch (switchscreenstate) {
					case 0:
					case 1:
						// Draws screendata one line at a time with alpha processing, so the scene
						// shows through.
						for (int i = 0; i < HEIGHT; i++) {
							g.drawRGB(screendata, 0, WIDTH, 0, i, WIDTH, 1, true);
						}
						break;
					case 2:
						fillRect(0, 0, 0, WIDTH, HEIGHT);
						break;
					}
					break;
				case 1:
					switch (switchscreenstate) {
					case 0:
					case 1:
					case 2:
						for (int i = 0; i < HEIGHT; i++) {
							g.drawRGB(screendata, 0, WIDTH, 0, i, WIDTH, 1, true);
						}
						break;
					}
					break;
				}
			}
		}
	}

	/**
	 * Frame counter stepped in run, wrapping at 99999.
	 */
	int publiccounter;

	public void gc() {
		System.gc();
	}

	/**
	 * Chooses the second play layout of each pair (see setTouchScreenState); pointerPressed flips
	 * it.
	 */
	boolean ischumo = false;
	/**
	 * Row used for hit-testing, and row used for drawing the buttons; they can differ.
	 */
	byte touchScreenState;
	byte touchScreenDrawState;
	int pointerx;
	int pointery;
	boolean ispointerPressed;
	/**
	 * Stick origin in screen pixels, moved by pointerDragged to stay within 62 px of the finger.
	 */
	int stickx;
	int sticky;
	int draggx;
	int draggy;
	/**
	 * Four direction bands from returnRect, each {x, y, w, h, dir}.
	 */
	int[][] draggRect;
	boolean iscanDragge;
	/**
	 * Knob offset of ±15 for drawDraggkey, set when a band is entered and zeroed on exit or
	 * release.
	 */
	int knobdx;
	int knobdy;
	/**
	 * Area index drawn pressed; -1 means none.
	 */
	int pointerPressedindex = -1;

	/**
	 * Restarts the boss-death counters and switches state through changeGameState.
	 */
	public void showbossdeath() {
		for (int i = 0; i < screendata.length; i++) {
			screendata[i] = 0x66ffffff;
		}
		bossdeathtime = 0;
		bossdeathdelay = 0;
		deathaframeindex = 0;
		changeGameState(GAMESTATE_BOSSDEATH);
	}

	byte bossdeathtime;
	byte bossdeathdelay;
	byte deathaframeindex;

	/**
	 * White for frames 0 to 9, then black and white alternating for frames 10 to 16. Frame 17
	 * starts the flash and goes back to the fight. The counter moves in paint, so timing follows
	 * paints.
	 */
	public void drawbossdeath() {
		if (bossdeathtime < 10) {
			fillRect(0xffffff, 0, 0, WIDTH, HEIGHT);
		} else {
			if (bossdeathtime % 2 == 0) {
				fillRect(0, 0, 0, WIDTH, HEIGHT);
			} else {
				fillRect(0xffffff, 0, 0, WIDTH, HEIGHT);
			}
		}
		translate(-camera.getX(), -camera.getY());
		rolem.drawBossDeathSprites();
		translate(camera.getX(), camera.getY());

		// Counted after drawing, so the sprites are drawn on all 17 frames before the switch.
		bossdeathtime++;
		if (bossdeathtime == 17) {
			startFlush();
			changeGameState(GAMESTATE_FIGHT);
		}
	}

	/**
	 * Hit-effect sheets loaded by initEffect; effbeatt holds Util.bea from the same file.
	 */
	Image[] effimgs;
	short[] effmodules;
	short[] effbeatt;
	short[][] effframes;
	byte[][] effactions;

	/**
	 * Reads the effect data, keeps the array references, then loads three sheet images.
	 */
	public void initEffect() {
		Util.readActData("/data/eff.data");
		effmodules = Util.modules;
		effbeatt = Util.bea;
		effframes = Util.frames;
		effactions = Util.actions;
		Util.clearActdata();
		effimgs = new Image[3];
		for (int i = 0; i < effimgs.length; i++) {
			effimgs[i] = Util.createImage1("/ui/eff" + i + ".png");
		}
	}

	Image[] popnumimgs;
	short[] popnummodules;
	short[][] popnumframes;
	byte[][] popnumactions;

	Image[] debuffimages;
	short[] debuffmodules;
	short[][] debuffframes;
	byte[][] debuffactions;

	Image[] batterNumImages;
	short[] batterNummodules;
	short[][] batterNumframes;
	byte[][] batterNumactions;

	Image[] chumoimage;
	short[] chumomodules;
	short[][] chumoframes;
	byte[][] chumoactions;

	Image[] chumoimage2;
	short[] chumomodules2;
	short[][] chumoframes2;
	byte[][] chumoactions2;

	/**
	 * Reads three data files back to back. Each readActData replaces the Util arrays, so the
	 * references are taken after each read and one clearActdata frees them.
	 */
	public void initpopnum() {
		Util.readActData("/data/popnum.data");
		popnummodules = Util.modules;
		popnumframes = Util.frames;
		popnumactions = Util.actions;

		Util.readActData("/data/debuff.data");
		debuffmodules = Util.modules;
		debuffframes = Util.frames;
		debuffactions = Util.actions;

		Util.readActData("/data/batternum.data");
		batterNummodules = Util.modules;
		batterNumframes = Util.frames;
		batterNumactions = Util.actions;

		// The touch-control data is read afterwards and cleared separately.
		Util.clearActdata();
		popnumimgs = new Image[1];
		popnumimgs[0] = Util.createImage1("/ui/popnum.png");
		debuffimages = new Image[1];
		debuffimages[0] = Util.createImage1("/ui/debuff.png");
		batterNumImages = new Image[1];
		batterNumImages[0] = Util.createImage1("/ui/batternum.png");

		// chumoimage has five sheets; every touch button and the stick are drawn from this set.
		Util.readActData("/data/chumodata.data");
		chumomodules = Util.modules;
		chumoframes = Util.frames;
		chumoactions = Util.actions;
		Util.clearActdata();
		chumoimage = new Image[5];
		for (int i = 0; i < chumoimage.length; i++) {
			chumoimage[i] = Util.createImage1("/ui/chumo" + i + ".png");
		}

		Util.readActData("/data/chumodata2.data");
		chumomodules2 = Util.modules;
		chumoframes2 = Util.frames;
		chumoactions2 = Util.actions;
		Util.clearActdata();
		chumoimage2 = new Image[1];
		for (int i = 0; i < chumoimage2.length; i++) {
			chumoimage2[i] = Util.createImage1("/ui/chumo20.png");
		}
	}

	/**
	 * Expression sheet used by the talk and RPG face drawing.
	 */
	short[] facemodules;
	byte[][] faceactions;
	short[][] faceframes;
	Image[] faceimages;

	public void initface() {
		Util.readActData("/data/face.data");
		facemodules = Util.modules;
		faceframes = Util.frames;
		faceactions = Util.actions;
		Util.clearActdata();
		faceimages = new Image[1];
		faceimages[0] = Util.createImage1("/ui/face.png");
	}

	short[] itemmodules;
	short[] itembeadata;
	short[][] itemframes;
	byte[][] itemactions;

	short[] missioniconmodules;
	short[][] missioniconframes;
	Image[] missioniconimage;

	Image[] itemimages;

	/**
	 * Item icons and mission icons come from two files read back to back before one clear.
	 */
	public void initItem() {
		Util.readActData("/data/itemicon.data");
		itemmodules = Util.modules;
		itembeadata = Util.bea;
		itemframes = Util.frames;
		itemactions = Util.actions;

		Util.readActData("/data/missionicon.data");
		missioniconmodules = Util.modules;
		missioniconframes = Util.frames;

		Util.clearActdata();

		itemimages = new Image[1];
		itemimages[0] = Util.createImage1("/role/itemicon.png");

		missioniconimage = new Image[1];
		missioniconimage[0] = Util.createImage1("/ui/missionicon.png");
	}

	short[] doormodules;
	byte[][] dooractions;
	short[][] doorframes;
	Image[] doorimages;

	/**
	 * Door sheet drawn by rolem for map doors.
	 */
	public void initDoorImage() {
		Util.readActData("/data/rdoor.data");
		doormodules = Util.modules;
		doorframes = Util.frames;
		dooractions = Util.actions;
		Util.clearActdata();
		doorimages = new Image[1];
		doorimages[0] = Util.createImage1("/role/rdoor.png");
	}

	/**
	 * Reset to 0 by initCommand when a scene is entered.
	 */
	short commandy;

	public void initCommand() {
		commandy = 0;
	}

	public void drawCommand() {

	}

	/**
	 * Draws each area of touchScreenDrawState in its normal frame [6], or in pressed frame [7] for
	 * pointerPressedindex. When ischumo is set, a row of six frames at x 290 to 590 replaces frame
	 * 5 on area 0.
	 */
	public void drawPointerkey() {
		for (int i = 0; i < Control.pointerArea[touchScreenDrawState].length; i++) {
			if (i == pointerPressedindex) {
				drawFrame(chumoimage, chumomodules, chumoframes,
						Control.pointerArea[touchScreenDrawState][i][7],
						Control.pointerArea[touchScreenDrawState][i][0],
						Control.pointerArea[touchScreenDrawState][i][1], LT);
			} else {
				drawFrame(chumoimage, chumomodules, chumoframes,
						Control.pointerArea[touchScreenDrawState][i][6],
						Control.pointerArea[touchScreenDrawState][i][0],
						Control.pointerArea[touchScreenDrawState][i][1], LT);
			}
		}
		// In a fight, the attack icon is drawn over area 1 of the layout.
		if (gamestate == GAMESTATE_FIGHT) {
			drawFrame(chumoimage, chumomodules, chumoframes, 攻击图标,
					Control.pointerArea[touchScreenDrawState][1][0],
					Control.pointerArea[touchScreenDrawState][1][1], LT);
		}
		// The six-button row is drawn in place of the frame-5 button at area 0.
		if (ischumo) {
			for (int i = 0; i < 6; i++) {
				drawFrame(chumoimage, chumomodules, chumoframes, i, i * 60
						+ 290, 30, LT);
			}
		} else {
			drawFrame(chumoimage, chumomodules, chumoframes, 5,
					Control.pointerArea[touchScreenDrawState][0][0],
					Control.pointerArea[touchScreenDrawState][0][1], LT);
		}
	}

	/**
	 * Frame 22 marks the stick origin. The knob is frame 23 until the finger moves from the
	 * origin, then frame 24 shifted by knobdx/knobdy (±15).
	 */
	public void drawDraggkey() {
		if (iscanDragge) {
			drawFrame(chumoimage, chumomodules, chumoframes, 圆环, stickx, sticky,
					LT);
			if (Math.abs(draggx - stickx) == 0 && Math.abs(draggy - sticky) == 0) {
				drawFrame(chumoimage, chumomodules, chumoframes, 原地, stickx, sticky,
						LT);
			} else {
				drawFrame(chumoimage, chumomodules, chumoframes, 24, stickx + knobdx,
						sticky + knobdy, LT);
			}
		}
	}

	/**
	 * Pad for the vegetable mini-game. Areas 0 to 3 are the directions of a pad based at (80,
	 * 280). When one is pressed, its pressed frame and the knob frame moved by [8] and [9] are
	 * drawn; otherwise the knob is centred. Areas from 4 on are buttons with icon frame [8] on
	 * top.
	 */
	public void drawToucaitkey() {
		boolean isdraw = true;
		drawFrame(chumoimage, chumomodules, chumoframes, 圆盘, 80, 280, LT);
		for (int i = 0; i < Control.pointerArea[touchScreenDrawState].length; i++) {
			if (i < 4) {
				if (i == pointerPressedindex) {
					isdraw = false;
					drawFrame(chumoimage, chumomodules, chumoframes,
							Control.pointerArea[touchScreenDrawState][i][7], 80, 280,
							LT);
					drawFrame(chumoimage, chumomodules, chumoframes, 方向键,
							80 + Control.pointerArea[touchScreenDrawState][i][8], 280
									+ Control.pointerArea[touchScreenDrawState][i][9],
							LT);
				}
			} else {
				// Button areas show the pressed frame for pointerPressedindex, then the icon on
				// top.
				if (i == pointerPressedindex) {
					drawFrame(chumoimage, chumomodules, chumoframes,
							Control.pointerArea[touchScreenDrawState][i][7],
							Control.pointerArea[touchScreenDrawState][i][0],
							Control.pointerArea[touchScreenDrawState][i][1], LT);
				} else {
					drawFrame(chumoimage, chumomodules, chumoframes,
							Control.pointerArea[touchScreenDrawState][i][6],
							Control.pointerArea[touchScreenDrawState][i][0],
							Control.pointerArea[touchScreenDrawState][i][1], LT);
				}
				drawFrame(chumoimage, chumomodules, chumoframes,
						Control.pointerArea[touchScreenDrawState][i][8],
						Control.pointerArea[touchScreenDrawState][i][0],
						Control.pointerArea[touchScreenDrawState][i][1], LT);
			}
		}
		// Only when no direction is held is the centred knob drawn.
		if (isdraw) {
			drawFrame(chumoimage, chumomodules, chumoframes, 方向键, 80, 280,
					LT);
		}
	}

	/**
	 * Pad for the drinking mini-game: each area in its normal or pressed frame, then frame 7 on
	 * area 0.
	 */
	public void drawHejiu() {
		for (int i = 0; i < Control.pointerArea[touchScreenDrawState].length; i++) {
			if (i == pointerPressedindex) {
				drawFrame(chumoimage, chumomodules, chumoframes,
						Control.pointerArea[touchScreenDrawState][i][7],
						Control.pointerArea[touchScreenDrawState][i][0],
						Control.pointerArea[touchScreenDrawState][i][1], LT);
			} else {
				drawFrame(chumoimage, chumomodules, chumoframes,
						Control.pointerArea[touchScreenDrawState][i][6],
						Control.pointerArea[touchScreenDrawState][i][0],
						Control.pointerArea[touchScreenDrawState][i][1], LT);
			}
		}
		drawFrame(chumoimage, chumomodules, chumoframes, 7,
				Control.pointerArea[touchScreenDrawState][0][0],
				Control.pointerArea[touchScreenDrawState][0][1], LT);
	}

	/**
	 * Turns newlines into '|' so formatword breaks lines at the same places.
	 */
	public String StringChange(String str) {
		return str.replace('\n', '|');
	}

	/**
	 * Start callback from Apis. startmode 0 starts a new game (row 1, fight). startmode 1
	 * continues from the first byte of record 6: 2 loads RPG row 11, 3 loads fight row 10, and any
	 * other value leaves the state as it is. startmode 2 continues if the store has records,
	 * otherwise it starts new. The score resets after the load is requested, and invoke is kept for gameOver.
	 */
	public void onStartGame(CpInvokeOnGameEnd invoke) {
		cpinvoke = invoke;

		if (startmode == 0) {
			loadGameState(GAMESTATE_FIGHT, 1);
		} else if (startmode == 1) {
			// The store is opened only around the read of record 6 and closed again on every
			// startmode 1 path.
			rms.openRMS();
			savegamestate = getRecord(6)[0];
			switch (savegamestate) {
			case GAMESTATE_VILLAGE:
				loadGameState(GAMESTATE_VILLAGE, 11);
				break;
			case GAMESTATE_FIGHT:
				loadGameState(GAMESTATE_FIGHT, 10);
				break;
			default:
				break;
			}
			rms.closeRMS();
		} else if (startmode == 2) {
			rms.openRMS();
			// An empty store falls back to a new game, as startmode 0 does.
			if (rms.getNumRMS() == 0) {
				loadGameState(GAMESTATE_FIGHT, 1);
			} else {
				savegamestate = getRecord(6)[0];
				switch (savegamestate) {
				case GAMESTATE_VILLAGE:
					loadGameState(GAMESTATE_VILLAGE, 11);
					break;
				case GAMESTATE_FIGHT:
					loadGameState(GAMESTATE_FIGHT, 10);
					break;
				default:
					break;
				}
			}
			rms.closeRMS();
		}

		// Reset after the load is only requested, so nothing is lost: no step runs until the next
		// frame.
		jifen = 0;
	}

	
	/**
	 * Adds 10 and clamps to 0..1080, so 108 calls reach the cap. The message shows the new total
	 * in the village scroller.
	 */
	public void addjifen() {
		this.jifen += 10;
		jifen = jifen < 0 ? 0 : jifen;
		jifen = jifen > 1080 ? 1080 : jifen;
		setMoveWord("恭喜您获得了新的积分，现在积分为：" + jifen + "分！");
	}

	/**
	 * Same scroller as setMoveWord(int), for any text; it replaces a tip that is scrolling.
	 */
	public void setMoveWord(String str) {
		currentmoveword = str;
		wordw = getStringWidth(currentmoveword);
		wordmovex = WIDTH;
		movewordstate = 1;
	}

	/**
	 * Scroller position, text width, current text, state (0 waiting, 1 scrolling) and frames
	 * waited.
	 */
	int wordmovex;
	int wordw;
	String currentmoveword;
	byte movewordstate;
	byte movewordtime;
	
	
	/**
	 * The Handler is bound to the Looper of the thread that constructs the canvas, so its messages
	 * run there, not on the game thread.
	 */
	public Handler mHandler = new Handler() {

			// Message 0 submits the score; message 1 asks the Apis game-hall service to start a
			// single game.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					 gameOver(jifen);
					break;

				case 1:
					Apis.getInstance().getGamehallService()
							.startSingleGame(CwaActivity.getInstance());
					break;

				default:
					break;
				}

			}

		};
		
	/**
	 * Submits mark through the stored callback once, then drops the callback; with none stored it
	 * does nothing.
	 */
	public void gameOver(int mark) {
		if (cpinvoke != null) {
			// 在这里设置结束数据的积分;
			cpinvoke.submitScore(CwaActivity.getInstance(), mark, "");
			cpinvoke = null;
		}

	}

}
