/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** The view camera. */
public class Camera extends Node {
    /** Sets the field of view, aspect ratio and clipping planes: the stand-in draws nothing, so it keeps none. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }
}
