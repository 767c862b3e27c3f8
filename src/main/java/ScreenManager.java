import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The canvas. Runs the game loop in its own thread and hands keys to the screen on show.
 */
public final class ScreenManager extends GameCanvas implements Runnable {
    static GameScreen current;         // the screen on show
    private static int keys;           // bits of the keys held down

    /** Make the full-screen canvas and start the game loop. */
    public ScreenManager() {
        super(false);
        setFullScreenMode(true);
        GameSettings.screenWidth = getWidth();
        GameSettings.screenHeight = getHeight();
        GameScreen.graphics = getGraphics();
        new Thread(this).start();
    }

    /**
     * Show a screen.
     *
     * @param screen 1 the menu, 2 a new race
     */
    static void show(int screen) {
        if (screen == 1) {
            current = GameScreen.menu;
        } else {
            current = new RaceScreen();
        }
    }

    /** Clear what a race leaves in GameScreen's statics. */
    static void reset() {
        GameScreen.finishPlaces = new int[2];
        GameScreen.finishedCount = 0;
    }

    /** The game loop: one frame every pass. */
    public void run() {
        GameScreen.lastTimeMillis = System.currentTimeMillis();
        while (true) {
            GameScreen screen = current;
            if (screen != null) {
                long now = System.currentTimeMillis();
                GameScreen.frameDelta = (int) (now - GameScreen.lastTimeMillis);
                GameScreen.lastTimeMillis = now;
                screen.updateRace(keys);
                screen.renderFrame();
                screen.paint();
                flushGraphics();
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Hand a key to the screen and mark it held.
     *
     * @param keyCode the key code
     */
    protected void keyPressed(int keyCode) {
        if (current != null) {
            current.handleKey(keyCode);
        }
        keys |= keyBit(keyCode);
    }

    /**
     * Mark a key released.
     *
     * @param keyCode the key code
     */
    protected void keyReleased(int keyCode) {
        keys &= ~keyBit(keyCode);
    }

    /**
     * The bit RaceScreen.applyInput reads for a key: arrows by game action, the rest by key code.
     *
     * @param keyCode the key code
     * @return the bit, or 0
     */
    private int keyBit(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            return 32 << (keyCode - Canvas.KEY_NUM1);
        }
        if (keyCode == Canvas.KEY_STAR) {
            return 0x4000;
        }
        if (keyCode == Canvas.KEY_POUND) {
            return 0x8000;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
        }
        return 0;
    }
}
