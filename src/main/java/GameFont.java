import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts by number, in the font's own colour, the menu's light yellow.
 */
public final class GameFont {
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private final Vector texts = new Vector(); // line n of /Texts/texts.txt is text n
    private int bannerX = -1000;   // left edge of the banner; off screen, so it starts at the right

    /** Load the text table. */
    public GameFont() {
        try {
            InputStream in = getClass().getResourceAsStream("/Texts/texts.txt");
            StringBuffer line = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c == '\n') {
                    texts.addElement(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
        }
    }

    /**
     * Give a text of the table.
     *
     * @param id the text's number
     * @return the text
     */
    private String text(int id) {
        return (String) texts.elementAt(id);
    }

    /**
     * Draw a text with its top-left corner at x, y.
     *
     * @param id the text's number
     * @param x  the left edge
     * @param y  the top edge
     */
    void drawText(int id, int x, int y) {
        drawString(text(id), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Give the width of a text.
     *
     * @param id the text's number
     * @return the width in pixels
     */
    int width(int id) {
        return font.stringWidth(text(id));
    }

    /**
     * Draw a number with its top-left corner at x, y.
     *
     * @param n the number
     * @param x the left edge
     * @param y the top edge
     */
    void drawNumber(int n, int x, int y) {
        drawString(String.valueOf(n), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draw a time as m:ss ending at x.
     *
     * @param minutes the minutes
     * @param seconds the seconds
     * @param x       the right edge
     * @param y       the top edge
     */
    void drawTime(int minutes, int seconds, int x, int y) {
        drawString(minutes + (seconds < 10 ? ":0" : ":") + seconds, x, y, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Scroll a text from right to left one step a call, starting again at the right edge once it
     * has left at the left.
     *
     * @param id    the text's number
     * @param width the text's width
     * @param y     the top edge
     */
    void drawBanner(int id, int width, int y) {
        bannerX -= 2;
        if (bannerX < -width) {
            bannerX = GameSettings.screenWidth;
        }
        drawText(id, bannerX, y);
    }

    /**
     * Draw a string in this font and its colour.
     *
     * @param s      the string
     * @param x      the anchor x
     * @param y      the anchor y
     * @param anchor the anchor
     */
    private void drawString(String s, int x, int y, int anchor) {
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setColor(255, 254, 187);
        GameScreen.graphics.drawString(s, x, y, anchor);
    }
}
