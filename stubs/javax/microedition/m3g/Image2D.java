/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** An image for textures. */
public class Image2D extends Object3D {
    public static final int RGB = 99;

    /** Wraps an lcdui Image of the given format: the stand-in draws nothing, so it keeps none. */
    public Image2D(int format, Object image) {
    }
}
