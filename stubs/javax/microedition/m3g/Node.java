/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** A scene graph node. */
public abstract class Node extends Object3D {
    private boolean renderingEnabled = true;

    /** Turns drawing of this node on or off. */
    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }
}
