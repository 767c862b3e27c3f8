/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** How a submesh is drawn: its textures. */
public class Appearance extends Object3D {
    /** Sets the texture of texturing unit index: the stand-in draws nothing, so it keeps none. */
    public void setTexture(int index, Texture2D texture) {
    }
}
