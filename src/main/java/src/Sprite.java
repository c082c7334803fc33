/*
 * Animated game object that draws its current action frame, steps the frame on a per-frame delay
 * and reports its attack or hit box in world space. setSprite, setactionsequnce and setalivestate
 * must be called before drawing. The tables are shared references, and actionsequnce maps
 * actionIndex to an action row.
 */
package src;

import javax.microedition.lcdui.Image;

public class Sprite implements GameData{

	GameCanvas canvas;
	public Sprite(GameCanvas canvas){
		this.canvas = canvas;
	}
	
	byte spriteType;
	byte spritename;
	Image[] images;
	short[] modules;
	byte[][] actions;
	short[][] frames;
	boolean isactionover;
	boolean isdrawsprite;
	
	byte actionIndex;
	byte actionFrameindex;
	byte frameDelay;
	byte frameindex;
	int moduleIndex;
	byte alivestate;
	
	short[] attrectdata;
	short[] beattrectdata;
	byte spriteboxindex;
	byte faceto;
	short spritey;//落地高度
	short spritez;//浮空高度（包括落地高度）
	short spritex;
	
	byte debuff;
	byte actionstate;
	byte attacklevel;
	byte attackhitnum;
	byte attacktype;
	
	byte attackefftype;
	short attackhurtpercent;
	short appendhurt;
	byte attackareaz;
	byte attackdebufindex;
	byte attackdelay;
	byte hitRoleType;
	byte hitRoleIndex;
	byte hurtstate;
	boolean isheavyhurt;
	
	/**
	 * These are only stored here; nothing in this class adds them to the position.
	 */
	short xspeed,axspeed,yspeed,ayspeed,zspeed,azspeed;//x方向速度,x方向加速度,y方向速度,y方向加速度,z方向速度,z方向加速度
	
	byte hdirection;//水平方向
	byte vdirection;//垂直方向
	
	byte[][][] attackdata;
	byte[][][] effectdata;
	byte[] actionsequnce;
	
	byte attackstate;
	byte attackindex;
	Sprite actonrole;
	Sprite user;
	byte layerid;

	byte spritePRI;

	
	public void setSprite(byte stype,byte sname,int indexOfBOX,Image[] image,short[] module,	
	short[] attrectdata,short[] beattrectdata,short[][] frames,byte[][] actions,byte[][][] attackdata,byte[][][] effectdata){
		this.spriteType=stype;
		this.spritename=sname;
		this.spriteboxindex= (byte)indexOfBOX;
		this.images=image;
		this.modules=module;
		this.attrectdata=attrectdata;
		this.beattrectdata=beattrectdata;
		this.frames=frames;
		this.actions=actions;
		this.attackdata=attackdata;
		this.effectdata=effectdata;		
	}
	public void clear(){
		user = null;
		actonrole = null;
	}
	
	public void setactionsequnce(byte[] ractionsequnce){
		actionsequnce=ractionsequnce;
	}
	public void setUser(Sprite user){
		this.user=user;
	}
	public void setActonrole(Sprite acton){
		actonrole=acton;
	}
	
	public void drawSprite(){
		drawFrame();
		if(canvas.gamestate != GAMESTATE_UI){
			nextFrame();
		}
		
	}
	
	public void drawFrame(){
		if(isdrawsprite){
			// Each action row holds (frame, delay) pairs. Each frame holds groups of four: a
			// module number, scaled by five to index modules, followed by three values passed to
			// drawModule. A module's first entry picks the image.
			frameindex=actions[actionsequnce[actionIndex]][actionFrameindex*2];
			for(int i=0;i<frames[frameindex].length;i+=4){
				moduleIndex = frames[frameindex][i]*5;
				canvas.drawModule(images[modules[moduleIndex]],
						frames[frameindex][i+2], frames[frameindex][i+3], 
						LT, frames[frameindex][i+1], 
						spritex, spritez - spritey,
						faceto, 
						modules[moduleIndex], modules[moduleIndex+1], 
						modules[moduleIndex+2], modules[moduleIndex+3], modules[moduleIndex+4]);
			}		
		}
	}
	
	public void nextFrame(){//开始做下一帧
		// The extra attackdelay applies once, because it is zeroed when the frame advances. With
		// delay 3 and attackdelay 2, the frame moves on the fifth call.
		if(++frameDelay== actions[actionsequnce[actionIndex]][actionFrameindex*2+1]+attackdelay){
			frameDelay=0;
			attackdelay =0;
			actionFrameindex++;
			if(actionFrameindex*2== actions[actionsequnce[actionIndex]].length){
				actionFrameindex=0;
				// The action wraps to its first frame; isactionover is set here but never cleared
				// in this class.
				isactionover=true;
			}
		}
	}
	
	public void setposition(int x,int y,int z){
		spritex = (short)x;
		spritey = (short)y;
		spritez = (short)z;
	}
	public void setFaceto(byte faceto){
		// A zero is ignored, so the sprite keeps its last facing.
		if(faceto!=0) this.faceto=faceto;
	}
	
	public void setalivestate(int state){
		alivestate=(byte)state;
		switch(alivestate){
		case ALIVESTATE_DEAD:
			// Other alive states leave isdrawsprite unchanged.
			isdrawsprite=false;
			break;
		case ALIVESTATE_LIVE:
			isdrawsprite=true;
			break;
		}
	}
	
	public void setMoveSpeed(int x,int ax,int y,int ay,int z,int az){
			xspeed=(short)x;
			axspeed=(short)ax;
			yspeed=(short)y;
			ayspeed=(short)ay;
			zspeed=(short)z;
			azspeed=(short)az;
	}
	public void setMoveSpeed(byte[] speed){
		// The array order is x, x acceleration, y, y acceleration, z, z acceleration.
		xspeed=speed[0];
		axspeed=speed[1];
		yspeed=speed[2];
		ayspeed=speed[3];
		zspeed=speed[4];
		azspeed=speed[5];
	}
	public void setMove(byte hdir, byte vdir){
		hdirection=hdir;
		vdirection=vdir;
	}
	// type 0: attack box, type 1: hit box
	public short[] getCollidedArea(byte type){
		try {
		
		short[] data = null;
		switch(type){
		case COLLIDETYPE_ATTACK:
			data = attrectdata;
			break;
		case COLLIDETYPE_BEATTACK:
			data = beattrectdata;
			break;
		}
		// Rect tables hold four values per frame id: left, top, right and bottom.
		int boxindex = actions[actionsequnce[actionIndex]][actionFrameindex * 2] * 4;
		return getCollidedArea(data[boxindex], data[boxindex+1], data[boxindex+2], data[boxindex+3], faceto, spritex, spritey, spritez);
		}catch (Exception e) {
			System.out.println("spritetype = " + spriteType);
			System.out.println("spritename = " + spritename); 
			System.out.println("actionIndex = " + actionIndex);
			System.out.println("actionsequnce.length = " + actionsequnce.length);
			System.out.println("actionsequnce[actionIndex] = " + actionsequnce[actionIndex]);
			System.out.println("actionstate = " + actionstate); 	   		
			System.out.println("actionFrameindex = " + actionFrameindex);
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Returns {x, y, width, height, z}. Left 10 and right 30 give width 20. Facing 1 mirrors the
	 * left edge to -10-20=-30, and x=100 then moves it to 70. Top is shifted by z minus y.
	 */
	public short[] getCollidedArea(short left, short top, short right, short bottom, byte faceto, short x, short y, short z){
		short[] collidearea = new short[5];
		collidearea[0] = left;
		collidearea[1] = top;
		collidearea[2] = right;
		collidearea[3] = bottom;
		collidearea[4] = z;
		collidearea[2] = (short)(collidearea[2] - collidearea[0]);
		collidearea[3] = (short)(collidearea[3] - collidearea[1]);
			// mirror the box horizontally
			if(faceto == 1){
				collidearea[0] = (short)(-collidearea[0] - collidearea[2]);
			}
		collidearea[0] = (short)(collidearea[0] + x);
		collidearea[1] = (short)(collidearea[1] + z - y);
		
 		return collidearea;
	}
}
