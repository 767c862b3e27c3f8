/**
 * The pace marker: a node that runs along a path at a fixed speed, stopping at its end.
 */
public final class ChaseCamera {
    private final Node3D target;
    private final float[] path;        // x0,z0,x1,z1,...
    private final float speed;         // units a call
    private int point;                 // the path point the marker is past
    private float covered;             // distance covered since that point

    /**
     * Make a marker.
     *
     * @param target the node that marks the pace
     * @param path   the path
     * @param speed  units a call
     */
    ChaseCamera(Node3D target, float[] path, int speed) {
        this.target = target;
        this.path = path;
        this.speed = speed;
    }

    /**
     * Put the marker on a path point.
     *
     * @param point    the point
     * @param distance the distance covered past it
     */
    void reset(int point, float distance) {
        this.point = point;
        covered = distance;
        place();
    }

    /** Move the marker on along the path. */
    void update() {
        covered += speed;
        place();
    }

    /** Set the target's pose from the point and the distance covered, turned toward the next point. */
    private void place() {
        int i = point * 2;
        while (i + 3 < path.length) {
            float dx = path[i + 2] - path[i];
            float dz = path[i + 3] - path[i + 1];
            float len = (float) Math.sqrt(dx * dx + dz * dz);
            if (covered <= len) {
                target.setPose(path[i] + dx * covered / len, path[i + 1] + dz * covered / len, -dx / len, -dz / len);
                return;
            }
            covered -= len;
            point++;
            i += 2;
        }
        // the end of the path: the finish line
        covered = 0;
        target.setPosition(path[i], 0, path[i + 1]);
    }
}
