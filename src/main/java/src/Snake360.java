package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the activation menu, or the splash once the game is activated.
 */
public final class Snake360 extends MIDlet {

    static Display display;
    private static Snake360 midlet;

    protected final void startApp() {
        // The phone calls startApp again when it resumes the MIDlet; the paused screen stays.
        if (midlet == this) {
            return;
        }
        midlet = this;
        display = Display.getDisplay(this);
        // Loads the settings; on the first start a new activation code is made and stored.
        MenuCanvas.generateCode();
        if (MenuCanvas.activated) {
            Snake360.startGame();
        } else {
            Snake360.showActivation();
        }
    }

    /** Shows the splash, which opens the main menu after its last logo. */
    static void startGame() {
        display.setCurrent(new SplashCanvas());
    }

    /** Shows the activation menu, for the modes that need an activated game. */
    static void showActivation() {
        display.setCurrent(new MenuCanvas());
    }

    static void exitGame() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /** The phone pauses a running game, for example on an incoming call. */
    protected final void pauseApp() {
        SnakeCanvas.pause();
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
