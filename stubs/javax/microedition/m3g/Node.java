/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** A scene graph node. */
public abstract class Node extends Object3D {
    /** Turns drawing of this node on or off: the stand-in draws nothing. */
    public void setRenderingEnable(boolean enable) {
    }
}
