/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** The 3D renderer. Drawing a node draws nothing; clear fills the bound Graphics. */
public class Graphics3D {
    private static Graphics3D instance;
    private Graphics target;

    /** Gives the one renderer. */
    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** Binds a Graphics as the target of the frame. */
    public void bindTarget(Object target) {
        this.target = (Graphics) target;
    }

    /** Ends drawing to the bound target. */
    public void releaseTarget() {
        target = null;
    }

    /** Fills the bound target's clip with the background colour. */
    public void clear(Background background) {
        target.setColor(background.getColor());
        target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
    }

    /** Draws a node with the given transform: the stand-in draws nothing. */
    public void render(Node node, Transform transform) {
    }

    /** Sets the camera and its transform: the stand-in draws nothing, so it keeps none. */
    public void setCamera(Camera camera, Transform transform) {
    }
}
