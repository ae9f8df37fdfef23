/*
 * Shows three logos one after another, each for about three seconds or until a key press or tap,
 * then hands the display to a MenuCanvas2 menu. The constructor starts the repaint thread and
 * loads the first logo through advanceStage. run requests a repaint, waits until paint clears
 * repaintPending, sleeps 50 ms and advances once 3000 ms have passed since lastSwitchTime. Stage 4
 * builds the menu, stops the loop and drops the image.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas
extends Canvas
implements Runnable {

    private Thread thread = null;
    private boolean running = false;
    private Image logo = null;
    private double lastSwitchTime;
    private boolean repaintPending = true;
    private int stage = 0;

    public SplashCanvas() {
        this.setFullScreenMode(true);
        this.thread = new Thread(this);
        this.running = true;
        this.thread.start();
        this.advanceStage();
    }

    protected final void paint(Graphics g) {
        int canvasWidth = this.getWidth();
        int canvasHeight = this.getHeight();
        switch (stage) {
            case 1: {
                g.setColor(0xFFFFFF);
                break;
            }
            case 2: {
                g.setColor(0xFFFFFF);
                break;
            }
            case 3: {
                g.setColor(0xFFFFFF);
            }
        }
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.drawImage(this.logo, canvasWidth >> 1, canvasHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        this.repaintPending = false;
    }

    private void advanceStage() {
        // Pre-increment, so the constructor's call shows stage 1.
        switch (++stage) {
            case 1: {
                this.logo = ResourceImage.loadImage("/res/FloboLogo.p");
                break;
            }
            case 2: {
                this.logo = ResourceImage.loadImage("/res/T&FLogo.p");
                break;
            }
            case 3: {
                this.logo = ResourceImage.loadImage("/res/LifewebLogo.p");
                break;
            }
            case 4: {
                MenuCanvas2 menuCanvas = new MenuCanvas2();
                menuCanvas.startMenu();
                Snake360.display.setCurrent(menuCanvas);
                this.running = false;
                this.logo = null;
                this.thread = null;
                System.gc();
            }
        }
        // Each stage change restarts the three-second timer.
        this.lastSwitchTime = System.currentTimeMillis();
    }

    /** Advances through the stages and switches to the next screen after the last one. */
    public final void run() {
        while (this.running) {
            this.repaintPending = true;
            this.repaint();
            while (this.repaintPending) {
                try {
                    Thread.sleep(1L);
                    continue;
                }
                catch (Exception e) {
                }
            }
            try {
                Thread.sleep(50L);
            }
            catch (Exception e) {}
            // Checked about every 50 ms, so a stage lasts roughly three seconds plus one frame.
            if (System.currentTimeMillis() - this.lastSwitchTime < 3000.0) continue;
            this.advanceStage();
        }
    }

    /** Any key press immediately skips to the next splash stage. */
    public final void keyPressed(int key) {
        // Moving the timestamp back 3000 ms makes the next check in run advance the stage within
        // about 50 ms.
        this.lastSwitchTime -= 3000.0;
    }

    /**
     * A tap skips the same way as a key.
     */
    public final void pointerPressed(int x, int y) {
        this.lastSwitchTime -= 3000.0;
    }
}
