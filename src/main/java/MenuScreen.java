import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * The menu: host or join a race, choose the track, wait for the other phone. In mode 1 it holds
 * the results podium that RaceScreen draws.
 */
public final class MenuScreen extends GameScreen {
    Image backgroundImg;
    Image bottomBarImg;
    Image arrowsImg;
    Node3D model;                      // the results podium
    int mode;                          // 0=menu, 1=results
    private int page;                  // 3=host or join, 2=tracks, 4=linking
    private int menuIndex;             // chosen item

    /** Load the menu images. */
    public MenuScreen() {
        load();
    }

    /** Load the images, and in mode 1 the podium model. */
    void load() {
        try {
            backgroundImg = Image.createImage("/Images/7s_MenuBack.png");
            bottomBarImg = Image.createImage("/Images/7s_MenuBar.png");
            arrowsImg = Image.createImage("/Images/7s_MenuArrows.png");
        } catch (IOException e) {
        }
        if (mode == 1) {
            model = new Node3D(ResourceLoader.load("/Models/7s_Podium.m3g"));
        }
    }

    /** Move the podium's animation on. */
    void update() {
        model.animate(0, 2000);
    }

    /** Draw the podium. */
    void render() {
        model.renderAnimated();
    }

    /**
     * Show a page of the menu.
     *
     * @param page 3 host or join, 2 tracks
     */
    void open(int page) {
        mode = 0;
        this.page = page;
        menuIndex = 0;
    }

    /**
     * The text ids of the page's items.
     *
     * @return the ids
     */
    private int[] items() {
        switch (page) {
            case 2:
                return new int[]{65, 70, 75, 80};
            case 3:
                return new int[]{1, 2};
        }
        return new int[]{3};
    }

    /**
     * Up/down choose, fire or the right soft key takes, the left soft key goes back.
     *
     * @param keyCode the key code
     */
    public void handleKey(int keyCode) {
        int count = items().length;
        switch (keyCode) {
            case -1: // UP
                menuIndex = (menuIndex + count - 1) % count;
                break;
            case -2: // DOWN
                menuIndex = (menuIndex + 1) % count;
                break;
            case -6: // left soft key
                if (page == 2) {
                    open(3);
                }
                break;
            case -5: // fire
            case -7: // right soft key
                if (page == 3 && menuIndex == 0) {
                    isServer = true;
                    open(2);
                } else if (page == 3) {
                    isServer = false;
                    page = 4;
                    new ClientLink().start();
                } else if (page == 2) {
                    selections[2] = menuIndex;
                    page = 4;
                    new ServerLink().start();
                }
                break;
        }
    }

    /**
     * Start the race once the link is made.
     *
     * @param keys the keys held down
     */
    public void updateRace(int keys) {
        if (page == 4 && (isServer ? serverState : clientState) == 1) {
            ScreenManager.show(2);
        }
    }

    /** The menu has no 3D scene. */
    public void renderFrame() {
    }

    /** Draw the page: background, items with the chosen one boxed, soft key labels. */
    public void paint() {
        int screenWidth = GameSettings.screenWidth;
        int screenHeight = GameSettings.screenHeight;
        graphics.drawImage(backgroundImg, 0, 0, 0);
        graphics.drawImage(bottomBarImg, 0, screenHeight - bottomBarImg.getHeight(), 0);
        graphics.drawRegion(arrowsImg, 7, 0, 8, 17, 0, screenWidth >> 1, screenHeight - arrowsImg.getHeight(), 0);
        int[] ids = items();
        for (int j = 0; j < ids.length; j++) {
            int x = (screenWidth >> 1) - (font.width(ids[j]) >> 1);
            int y = (screenHeight >> 1) - (screenHeight >> 3) - (screenHeight >> 5) + j * (screenHeight >> 4);
            if (menuIndex == j && page != 4) {
                graphics.setColor(93, 53, 51);
                graphics.fillRect(x - 2, y + 3, font.width(ids[j]) + 1, 11);
                graphics.setColor(255, 254, 187);
                graphics.drawRect(x - 2, y + 3, font.width(ids[j]) + 2, 12);
            }
            font.drawText(ids[j], x, y);
        }
        if (page == 2) {
            font.drawText(19, 0, screenHeight - 17);
        }
        if (page != 4) {
            font.drawText(17, screenWidth - font.width(17), screenHeight - 17);
        }
    }

    /** Nothing to let go. */
    public void releaseResources() {
    }
}
