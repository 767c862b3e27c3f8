/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** A blank mesh of four submeshes, each with its own Appearance. */
public class Mesh extends Node {
    private final Appearance[] appearances = {new Appearance(), new Appearance(), new Appearance(), new Appearance()};

    /** Gives the appearance of submesh i. */
    public Appearance getAppearance(int index) {
        return appearances[index];
    }
}
