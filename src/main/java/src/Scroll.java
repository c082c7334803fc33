/*
 * Shows wrapped text clipped to a box, optionally scrolling it line by line in a loop. setscroll
 * lays out the text and position; each drawscroll paints inside the clip and then calls move.
 */
package src;

public class Scroll implements GameData{
	
	GameCanvas canvas;
	short x,y,w,h;
	short wordx,wordy,basey;
	byte speedy;
	String[] scrollWord;
	byte startline;
	byte showlinenum;
	int anchor;
	byte state;
	public Scroll(GameCanvas canvas){
		this.canvas=canvas;
	}
	public void setscroll(String word,int x,int y,int sx,int sy,int w,int h ,int speedy,int state,int anchor){
		scrollWord = canvas.formatword(word,w,0);
		this.x = (short)x;
		this.y = (short)y;
		this.wordx = (short)sx;
		this.wordy = (short)sy;
		basey = wordy;
		this.w = (short)w;
		this.h = (short)h;
		this.speedy = (byte)speedy;
		this.state = (byte)state;
		// startline is the index of the line at the box top: with y=100, text at 160 and 20-pixel
		// lines, -3 clamps to 0.
		startline = (byte)((this.y - wordy) / FONTH_CHT);
		startline = startline < 0 ? 0 : startline;
		showlinenum = (byte)(this.h / FONTH_CHT);
		// text that fits in the box does not need to scroll
		if(this.state == 1 && scrollWord.length <= showlinenum){
			this.state = 0;
			this.wordy = this.y;
		}
		this.anchor = anchor;
	}
	public void close(){
		scrollWord=null;
	}
	public void drawscroll(){
		if(scrollWord != null){
			// The clip keeps text inside the box; it is reset to full screen afterwards so later
			// drawing is not cut.
			canvas.g.setClip(x, y, w, h);
			canvas.drawStringArry(scrollWord, wordx, wordy, anchor, 0, scrollWord.length, 0);
			canvas.g.setClip(0, 0, WIDTH, HEIGHT);
			move();
		}
	}
	private void move(){
		switch(state){
		case 1:
			if(startline > scrollWord.length - 1){				
				startline = 0;
				wordy = basey;
			}else{
				// The text moves up only when speedy is negative. Once startline passes the last
				// line index, the text jumps back to basey and the loop starts again.
				wordy += speedy;
				startline = (byte)((this.y - wordy) / FONTH_CHT);
			}
			break;
		}
	}
}
