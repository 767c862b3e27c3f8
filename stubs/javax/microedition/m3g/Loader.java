/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

/** Loads models. The models are blank placeholders, so every one gives the same blank shape. */
public class Loader {
    /**
     * Opens the resource and gives one root Group holding two Groups of two Meshes.
     *
     * @throws IOException when the resource is missing
     */
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        in.close();
        Group root = new Group();
        for (int i = 0; i < 2; i++) {
            Group part = new Group();
            part.addChild(new Mesh());
            part.addChild(new Mesh());
            root.addChild(part);
        }
        return new Object3D[]{root};
    }
}
