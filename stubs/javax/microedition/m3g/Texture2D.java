/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** A texture made from an Image2D. */
public class Texture2D extends Object3D {
    private final Image2D image;

    /** Makes a texture of the image. */
    public Texture2D(Image2D image) {
        this.image = image;
    }
}
