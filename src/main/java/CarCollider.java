/**
 * The collision tests of a race: the track's edge and the racers' contact.
 */
public final class CarCollider {
    private static final float RACER_SIZE = 4.0f; // the racers start 5 units apart
    float leftSteerDivisor;            // ms a degree of left turn
    float rightSteerDivisor;           // ms a degree of right turn
    private float halfWidth;           // the track's half width

    /**
     * Make the collider of a race.
     *
     * @param racers the racers
     * @param car    the player's car
     */
    CarCollider(Node3D[] racers, Node3D car) {
    }

    /**
     * Set the track's half width and steering.
     *
     * @param i the track index
     */
    void setTrack(int i) {
        halfWidth = 25.0f + 5 * i;
        leftSteerDivisor = 16.0f + 4 * i;
        rightSteerDivisor = leftSteerDivisor;
    }

    /**
     * @return true when the racer or its car is off the track
     */
    boolean hitsBarrier(Node3D racer, Node3D car) {
        return hitsWall(racer) || hitsWall(car);
    }

    /**
     * @return true when the node is farther than the half width from the racing line
     */
    boolean hitsWall(Node3D node) {
        float[] line = ResourceLoader.firstPoint;
        float px = node.getX();
        float pz = node.getZ();
        for (int i = 0; i + 3 < line.length; i += 2) {
            float dx = line[i + 2] - line[i];
            float dz = line[i + 3] - line[i + 1];
            float t = ((px - line[i]) * dx + (pz - line[i + 1]) * dz) / (dx * dx + dz * dz);
            t = Math.max(0, Math.min(1, t));
            float ex = line[i] + t * dx - px;
            float ez = line[i + 1] + t * dz - pz;
            if (ex * ex + ez * ez <= halfWidth * halfWidth) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true when the two racers are closer than their size
     */
    boolean collide(Node3D a, Node3D b) {
        float dx = a.getX() - b.getX();
        float dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz < RACER_SIZE * RACER_SIZE;
    }
}
