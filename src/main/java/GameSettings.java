import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Settings every screen shares: the screen size, the random source and the music player.
 */
public final class GameSettings {
    static int screenWidth;
    static int screenHeight;
    static Random random = new Random();
    static Music media = new Music();

    /**
     * Scale an image to the given size, nearest neighbour.
     *
     * @param image  the image
     * @param width  the new width
     * @param height the new height
     * @return the scaled image
     */
    static Image scaleImage(Image image, int width, int height) {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        image.getRGB(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst[y * width + x] = src[(y * srcHeight / height) * srcWidth + x * srcWidth / width];
            }
        }
        return Image.createRGBImage(dst, width, height, true);
    }
}
