import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

/**
 * Base of every screen ScreenManager shows. Holds the state the screens share as static fields.
 */
public abstract class GameScreen {
    // link between the two phones
    static boolean isServer;           // this phone hosts the race
    // each a StreamConnection wrapped so that close() throws nothing, as RaceScreen calls it
    static PacketConnection serverConnection;
    static PacketConnection clientConnection;
    static int serverState;            // 1 once the joining phone is linked
    static int clientState;            // 1 once linked to the host
    static int[] selections = new int[3]; // menu choices; [2] is the track

    // rendering
    static int loadStep;               // how far the race screen has loaded
    static Background background = new Background();
    static Graphics3D g3d = Graphics3D.getInstance();
    static Graphics graphics;          // the canvas's Graphics
    static long lastTimeMillis;        // time of the last frame
    static int frameDelta;             // ms since the last frame
    static boolean sceneReady;         // false until a screen's first frame is cleared

    static MenuScreen menu;
    static GameFont font;

    // race outcome
    static int[] finishPlaces = new int[2]; // text ids of the racers in finishing order
    static int finishedCount;          // racers over the line
    static int speedInt;
    static int secondsElapsed;

    int trackIndex;

    /**
     * Handle a key press.
     *
     * @param keyCode the key code
     */
    public abstract void handleKey(int keyCode);

    /**
     * Move the screen on by one frame.
     *
     * @param keys the bits of the keys held down
     */
    public abstract void updateRace(int keys);

    /** Draw the 3D scene. */
    public abstract void renderFrame();

    /** Draw the 2D layer over the scene. */
    public abstract void paint();

    /** Let go of what the screen loaded. */
    public abstract void releaseResources();

    /** Leave the screen, so that the next one starts by clearing. */
    public void close() {
        sceneReady = false;
    }
}
