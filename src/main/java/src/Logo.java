/*
 * Shows the start-up logo. The constructor loads two images, and logoProcess advances a frame
 * counter. At 40 it drops the images and switches the canvas to GAMESTATE_MUSIC. drawLogo chooses
 * what to paint from that same counter.
 */
package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Logo implements GameData {

    GameCanvas canvas;

    // timing
    byte logotime;

    // theme
    Image[] logoimages;

    public Logo(GameCanvas canvas) {
        this.canvas = canvas;
        // init logo image
        logoimages = new Image[2];
        logoimages[0] = Util.createImage("/ui/logo0.png");
        logoimages[1] = Util.createImage("/ui/logo1.png");
        logotime = 0;
    }

    // logo state process
    public void logoProcess() {
        logotime++;
        if(logotime == 40){
            logoimages = null;
            canvas.changeGameState(GAMESTATE_MUSIC);
        }
    }

    // draw logo content
    public void drawLogo() {
        // Frames 0 to 19 show the second image on white, and frames 20 to 39 show the first on
        // black. At 40 neither branch runs, so the images cleared in logoProcess are never drawn.
        if(logotime < 20){
            canvas.g.setColor(0xffffff);
            canvas.g.fillRect(0,0, WIDTH, HEIGHT);
            canvas.drawImage(logoimages[1], WIDTH / 2, HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER, TRANS_NONE);
        }else if(logotime < 40){
            canvas.g.setColor(0x000000);
            canvas.g.fillRect(0,0, WIDTH, HEIGHT);
            canvas.drawImage(logoimages[0], WIDTH / 2, HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER, TRANS_NONE);
        }
    }
}
