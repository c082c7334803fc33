/*
 * Runs the title screen: an intro animation, then a wrapping vertical menu with a yes/no dialog,
 * and handoff to the setup, help and about screens. initMenu must run first; it loads the art,
 * checks for save records and starts the intro, state 4. After that, drawMenu and menuKeyProcess
 * share menustate (4 and 5 are intro stages, 0 is the main menu, 1 to 3 are sub-screens). They
 * also share the menu index and the dialog flags. Dialog choices and menu picks pass through the
 * canvas to change game state, quit or launch another activity.
 */
package src;

import android.content.Intent;

import com.tom.pkgame.PKGame;

import javax.microedition.lcdui.CwaActivity;
import javax.microedition.lcdui.Image;

public class Menu implements GameData{

	public Menu(GameCanvas canvas){
		this.canvas=canvas;
	}
	GameCanvas canvas;
	short menuy=160;
	/**
	 * Module, frame and action tables are taken from Util's shared static fields right after
	 * readActData, so they must be copied before clearActdata resets them.
	 */
	short[] menumoduels;
	short[][] menuframes;
	byte[][] menuactions;
	/**
	 * Holds item ids, not positions: 0 appears only when save records exist. The id picks both the
	 * action on confirm and the label modules drawn.
	 */
	int[] menudata;
	int menutotal, menuindex;
	int menustate;
	Image[] menuimages;
	int rmsnum;
	byte savegamestate;
	byte menutime;
	byte menutime1;
	boolean iscommand;
	String[] commandstrs;
	byte commandstate;
	
	public void initMenu(){
		Util.readActData("/data/menu.data");
		menumoduels = Util.modules;
		menuframes = Util.frames;
		menuactions = Util.actions;
		Util.clearActdata();
		menuimages = new Image[5];
		for(int i = 0;i < menuimages.length;i++){
			menuimages[i] = Util.createImage1("/ui/menu" + i + ".png");
		}
		canvas.rms.openRMS();
		rmsnum = canvas.rms.getNumRMS();
		if(rmsnum == 0){
			menudata=new int[]{1,2,3,4,5,6};
		}else{
			// Reads the first byte of record 6 while the store is still open; it is only read when
			// at least one record exists.
			savegamestate =canvas.getRecord(6)[0];
			menudata=new int[]{0,1,2,3,4,5,6};
		}		
		canvas.rms.closeRMS();
		menutotal = menudata.length;
		menutime = 0;		
		// State 4 begins the intro; menutime counts its draw calls.
		menustate = 4;
	}
		
	public void menuProcess(){
		switch(menustate){
		default:
			return;
		}
	}
	
	public void menuKeyProcess(){
		// any key skips the opening cartoons
		if((menustate == 4 ||
				menustate == 5)&&
				Control.IsKeyDown(GAME_KEY_ANY)){
			menustate = 0;
		}else{
			switch(menustate){
			case 0:
				if(Control.IsKeyDown(KeyOK | KeyFire)){ // confirm
					// The dialog takes the keys while open: commandstate 0 comes from startGame
					// and restarts the fight, 1 comes from item 6 and quits, and 2 just closes.
					if(iscommand){
						switch(commandstate){
						case 0:
							canvas.loadGameState(GAMESTATE_FIGHT,1);
							break;
						case 1:
							canvas.quitGame();
							break;
						case 2:
							iscommand = false;
							break;
						}
					}else{
						// Switches on the item id, not the index, so a missing id 0 shifts
						// nothing.
						switch(menudata[menuindex]){
							case 0:
								canvas.startmode = 1;
								canvas.mHandler.sendEmptyMessage(1);
								break;
							case 1:
								canvas.startmode = 0;
								canvas.mHandler.sendEmptyMessage(1);
								break;
							case 2:
								canvas.startmode = 2;
								Intent intent = new Intent(CwaActivity.getInstance(), PKGame.class);
								CwaActivity.getInstance().startActivity(intent);
								break;
							case 3:
								menustate = 1;
								break;
							case 4:
								menustate = 2;
								canvas.inithelp();
								break;
							case 5:
								menustate = 3;
								canvas.initabout();
								break;
							case 6:
								iscommand = true;
								commandstate = 1;
								commandstrs = canvas.formatword("\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", 500, 0);
								break;
						}	
					}
				}else if(Control.IsKeyDown(KeyUp)) { // previous item
					if(!iscommand){
						// Wraps around: with 7 items, pressing up at index 0 gives -1, which
						// becomes 6.
						menuindex = --menuindex<0? menutotal-1: menuindex;
					}
				}else if(Control.IsKeyDown(KeyDown)){ // next item
					if(!iscommand){
						menuindex = ++menuindex>menutotal-1? 0: menuindex;
					}
				}else if(Control.IsKeyDown(KeyCancel)){ // back
					if(iscommand){
						iscommand = false;
					}
				}
				break;
			case 1:
				// States 2 and 3 both use the help key handler; the about screen is driven by it
				// too.
				canvas.setGameKeyProcess();
				break;
			case 2:
				canvas.helpKeyProcess();
				break;
			case 3:
				canvas.helpKeyProcess();
				break;		
			}
		}
	}
	
	/**
	 * Draws the background, two fixed frames, arrow modules that bob one pixel on alternate
	 * publiccounter ticks, then three labels: previous, current and next. The previous and next
	 * labels wrap around the list.
	 */
	void drawmainmenu(){
		canvas.drawModule(menuimages,menumoduels,0,0,0,LT,TRANS_NONE,0,0);
		canvas.drawFrame(menuimages,menumoduels,menuframes,7,320,180,LT);
		canvas.drawFrame(menuimages,menumoduels,menuframes,12,150,120,LT);
		
		canvas.drawModule(menuimages,menumoduels,18,0,0,HT,TRANS_NONE,85,150+canvas.publiccounter%2);
		canvas.drawModule(menuimages,menumoduels,18,0,0,HT,TRANS_ROT180,85,300-canvas.publiccounter%2);
		canvas.drawModule(menuimages,menumoduels,19,0,0,RT,TRANS_NONE,31,215);
		canvas.drawModule(menuimages,menumoduels,19,0,0,LT,TRANS_ROT180,139,215);		

		if(menuindex == 0){
			// Neighbours use module 11+id and the current item uses 4+id. With data {1..6} at
			// index 0, module 17 is drawn above, 5 in the middle and 13 below.
			canvas.drawModule(menuimages,menumoduels,11+menudata[menudata.length-1],0,0,HT,TRANS_NONE,85,175);
		}else{
			canvas.drawModule(menuimages,menumoduels,11+menudata[menuindex-1],0,0,HT,TRANS_NONE,85,175);
		}
		canvas.drawModule(menuimages,menumoduels,4+menudata[menuindex],0,0,HT,TRANS_NONE,85,215);
		if(menuindex == menudata.length-1){
			canvas.drawModule(menuimages,menumoduels,11+menudata[0],0,0,HT,TRANS_NONE,85,260);
		}else{
			canvas.drawModule(menuimages,menumoduels,11+menudata[menuindex+1],0,0,HT,TRANS_NONE,85,260);
		}		
	}
	
	public void drawMenu(){
		canvas.fillRect(0xb5eff7,0,0,WIDTH,HEIGHT);
		switch(menustate){
			case 0:
				drawmainmenu();			
				if(iscommand){
					canvas.drawCommandFrame();
					int raisey = 0;
					if(commandstrs.length >1){
						// A multi-line prompt is raised by one font height so it stays centred.
						raisey = FONTH_CHT;
					}
					canvas.drawStringArry(commandstrs, 320, 90 - raisey, HT, 0, commandstrs.length, 0);
					switch(commandstate){
					case 0:
					case 1:
						canvas.drawcolorstring("\u662f", 120+10, 190, LB, 0xffffff, 0);
						canvas.drawcolorstring("\u5426", 510, 190, RB, 0xffffff, 0);
						break;
					}
				}
				break;
			case 1:
				drawmainmenu();
				canvas.drawSetGame();
				break;
			case 2:
				drawmainmenu();
				canvas.drawHelp();
				break;
			case 3:
				drawmainmenu();
				canvas.drawAbout();
				break;	
			case 4:
				canvas.g.setColor(0);
				canvas.g.fillRect(0, 0, WIDTH, HEIGHT);
				if(menutime < 4){
					// An action stores (frame, delay) pairs, so length>>1 is the pair count and *2
					// picks a frame entry; ticks 0 to 3 cycle through those frames.
					canvas.drawFrame(menuimages, menumoduels, menuframes, menuactions[0][menutime % (menuactions[0].length>>1) * 2], 320, 180, LT);
				}else if(menutime < 7){
					// Ticks 4 to 6 hold the frame at entry 6, the fourth pair.
					canvas.drawFrame(menuimages, menumoduels, menuframes, menuactions[0][6], 320, 180, LT);
				}else if(menutime < 11){
					// Ticks 7 to 10 flash white and black on alternate counter ticks; tick 11
					// stays black.
					if(canvas.publiccounter %2 == 0){
						canvas.g.setColor(0xffffff);
					}else{
						canvas.g.setColor(0);
					}
					canvas.g.fillRect(0, 0, WIDTH, HEIGHT);
				}
				if(++menutime == 12){
					menustate = 5;
					menutime1 = 0;
				}
				break;
			case 5:
				canvas.drawModule(menuimages,menumoduels,0,0,0,LT,TRANS_NONE,0,0);
				if(menutime1 < 8){
					canvas.drawFrame(menuimages, menumoduels, menuframes, menuactions[1][menutime1 % (menuactions[1].length>>1) * 2], 320, 180, LT);
				}else if(menutime1 < 11){
					// Ticks 8 to 10 draw frame 7 at the spot drawmainmenu uses, while action 2
					// plays at the other frame's spot.
					canvas.drawFrame(menuimages, menumoduels, menuframes, 7, 320, 180, LT);
					canvas.drawFrame(menuimages, menumoduels, menuframes, menuactions[2][(menutime1-8) % (menuactions[2].length>>1) * 2], 150, 120, LT);
				}
				if(++menutime1 == 11){
					menustate = 0;
				}
				break;
		}		
	}
	
	public void startGame(){
		// With no save records the fight starts at once; otherwise a confirm dialog opens first,
		// and its commandstate 0 makes confirm load the fight.
		if(rmsnum == 0){
			canvas.loadGameState(GAMESTATE_FIGHT, 1);
		}else{
			iscommand = true;
			commandstate = 0;
			commandstrs = canvas.formatword("\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\u4f1a\u6e05\u9664\u5b58\u6863\uff0c\u662f\u5426\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\uff1f", 500, 0);
		}
	}
}
