/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** Base of every scene object. */
public abstract class Object3D {
    /** Applies the animation time: the stand-in has no keyframes to apply. */
    public int animate(int time) {
        return 0;
    }
}
