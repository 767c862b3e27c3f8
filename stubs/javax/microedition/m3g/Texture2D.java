/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** A texture made from an Image2D. */
public class Texture2D extends Object3D {
    /** Makes a texture of the image: the stand-in draws nothing, so it keeps none. */
    public Texture2D(Image2D image) {
    }
}
