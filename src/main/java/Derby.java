import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: makes the font, the menu and the canvas, and shows the menu.
 */
public final class Derby extends MIDlet {
    static boolean soundEnabled = true;
    static boolean musicEnabled = true;
    static String linkAddress;         // host:port of the hosting phone, from the JAD

    /** Start the game on the menu's main page. */
    protected void startApp() {
        linkAddress = getAppProperty("Link-Address");
        GameScreen.font = new GameFont();
        GameScreen.menu = new MenuScreen();
        ScreenManager canvas = new ScreenManager();
        Display.getDisplay(this).setCurrent(canvas);
        GameScreen.menu.open(3);
        ScreenManager.show(1);
    }

    /** Nothing to do on pause. */
    protected void pauseApp() {
    }

    /** Nothing to release on exit. */
    protected void destroyApp(boolean unconditional) {
    }

    /** Play the short effect tone for collisions and the settings page. */
    static void playEffect() {
        try {
            Manager.playTone(72, 100, 80);
        } catch (MediaException e) {
        }
    }
}
