import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;

/**
 * Loads models, textures and the waypoint paths of a track.
 */
public final class ResourceLoader {
    // paths of the race, x0,z0,x1,z1,...
    static float[] firstPoint;
    static float[] secondPoint;
    static float[] thirdPoint;

    /**
     * Load a model.
     *
     * @param path the resource
     * @return its objects, or null when it does not load
     */
    static Object3D[] load(String path) {
        try {
            return Loader.load(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Set an appearance of a mesh to one of the game's textures.
     *
     * @param node    the mesh
     * @param i       the appearance
     * @param texture the texture number
     */
    static void setTexture(Mesh node, int i, int texture) {
        try {
            Image image = Image.createImage("/Textures/tex" + texture + ".png");
            node.getAppearance(i).setTexture(0, new Texture2D(new Image2D(Image2D.RGB, image)));
        } catch (IOException e) {
        }
    }

    /**
     * Read a waypoint file, one path a line of x z numbers, and keep three of its paths.
     *
     * @param stream the file
     * @param a      the path for firstPoint
     * @param b      the path for secondPoint
     * @param c      the path for thirdPoint
     * @param start  the first point to keep
     */
    static void loadPath(InputStream stream, int a, int b, int c, int start) {
        Vector paths = new Vector();
        Vector numbers = new Vector();
        StringBuffer number = new StringBuffer();
        try {
            for (int ch = stream.read(); ; ch = stream.read()) {
                if (ch == ' ' || ch == '\n' || ch == -1) {
                    if (number.length() > 0) {
                        numbers.addElement(Float.valueOf(number.toString()));
                        number.setLength(0);
                    }
                    if (ch != ' ' && !numbers.isEmpty()) {
                        paths.addElement(numbers);
                        numbers = new Vector();
                    }
                    if (ch == -1) {
                        break;
                    }
                } else {
                    number.append((char) ch);
                }
            }
            stream.close();
        } catch (IOException e) {
        }
        firstPoint = path((Vector) paths.elementAt(a), start);
        secondPoint = path((Vector) paths.elementAt(b), start);
        thirdPoint = path((Vector) paths.elementAt(c), start);
    }

    /**
     * The numbers of a path from a point on.
     *
     * @param numbers the path's numbers
     * @param start   the first point
     * @return x0,z0,x1,z1,...
     */
    private static float[] path(Vector numbers, int start) {
        float[] points = new float[numbers.size() - start * 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = ((Float) numbers.elementAt(start * 2 + i)).floatValue();
        }
        return points;
    }
}
