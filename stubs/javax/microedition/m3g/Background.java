/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** The colour a frame is cleared with. */
public class Background extends Object3D {
    private int color;

    /** Sets the colour, 0xAARRGGBB. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Gives the colour. */
    public int getColor() {
        return color;
    }
}
