import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * The view camera.
 */
public final class CameraRig {
    private static final Camera camera = new Camera();
    private static final Transform transform = new Transform();
    private static float x, y, z;      // camera position

    /**
     * Set the perspective with the screen's aspect.
     *
     * @param fov  the vertical field of view in degrees
     * @param near the near plane
     * @param far  the far plane
     */
    static void setPerspective(float fov, float near, float far) {
        camera.setPerspective(fov, (float) GameSettings.screenWidth / GameSettings.screenHeight, near, far);
    }

    /**
     * Put the camera at a point at once.
     *
     * @param px the x
     * @param py the y
     * @param pz the z
     */
    static void setPosition(float px, float py, float pz) {
        x = px;
        y = py;
        z = pz;
    }

    /**
     * Ease the camera part of the way toward a point.
     *
     * @param px the x
     * @param py the y
     * @param pz the z
     */
    static void moveTo(float px, float py, float pz) {
        setPosition(x + (px - x) * 0.25f, y + (py - y) * 0.25f, z + (pz - z) * 0.25f);
    }

    /**
     * Turn the camera toward a point and hand it to the renderer.
     *
     * @param tx the x
     * @param ty the y
     * @param tz the z
     */
    static void lookAt(float tx, float ty, float tz) {
        // The camera looks down its -z axis: its z axis points from the target to the camera.
        float[] back = normalize(x - tx, y - ty, z - tz);
        float[] side = normalize(back[2], 0, -back[0]);  // up (0,1,0) x back
        float[] up = {back[1] * side[2] - back[2] * side[1], back[2] * side[0] - back[0] * side[2],
                back[0] * side[1] - back[1] * side[0]};
        transform.set(new float[]{side[0], up[0], back[0], x, side[1], up[1], back[1], y,
                side[2], up[2], back[2], z, 0, 0, 0, 1});
        GameScreen.g3d.setCamera(camera, transform);
    }

    /**
     * Scale a vector to length 1.
     *
     * @return the unit vector, or the vector itself when it has no length
     */
    private static float[] normalize(float vx, float vy, float vz) {
        float len = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (len == 0) {
            len = 1;
        }
        return new float[]{vx / len, vy / len, vz / len};
    }
}
