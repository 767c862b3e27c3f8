import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;

/**
 * A loaded model with its own Transform, drawn in immediate mode.
 */
public final class Node3D {
    Object3D[] objects;                // the loaded model; two Node3Ds may share one
    Node[] nodes;                      // children of the model's root Group
    int animTime;                      // the model's animation time (ms)
    private final Transform transform = new Transform();
    private final float[] matrix = new float[16];

    /**
     * Wrap a loaded model.
     *
     * @param objects the objects Loader gave
     */
    public Node3D(Object3D[] objects) {
        this.objects = objects;
        Group root = root();
        nodes = new Node[root.getChildCount()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = root.getChild(i);
        }
    }

    /**
     * The model's root Group.
     *
     * @return the root
     */
    private Group root() {
        return (Group) objects[0];
    }

    /**
     * Give child j of node i.
     *
     * @param i the node
     * @param j the child
     * @return the mesh
     */
    Mesh getNode(int i, int j) {
        return (Mesh) ((Group) nodes[i]).getChild(j);
    }

    /**
     * Turn drawing of nodes first to last on or off.
     *
     * @param first the first node
     * @param last  the last node
     * @param on    true to draw them
     */
    void setNodeEnabled(int first, int last, boolean on) {
        for (int i = first; i <= last; i++) {
            nodes[i].setRenderingEnable(on);
        }
    }

    /**
     * Add another model's root to this one.
     *
     * @param other the other model's objects
     */
    void attach(Object3D[] other) {
        root().addChild((Node) other[0]);
    }

    /** Set the transform back to the identity. */
    void resetTransform() {
        transform.setIdentity();
    }

    /**
     * Set the position, keeping the turn.
     *
     * @param x the x
     * @param y the y
     * @param z the z
     */
    void setPosition(float x, float y, float z) {
        transform.get(matrix);
        matrix[3] = x;
        matrix[7] = y;
        matrix[11] = z;
        transform.set(matrix);
    }

    /**
     * Put the node at x, z facing so that matrixValue(2) and (10) give m2 and m10.
     *
     * @param x   the x
     * @param z   the z
     * @param m2  the x of the local z axis
     * @param m10 the z of the local z axis
     */
    void setPose(float x, float z, float m2, float m10) {
        float y = getY();
        transform.set(new float[]{m10, 0, m2, x, 0, 1, 0, y, -m2, 0, m10, z, 0, 0, 0, 1});
    }

    /** @return the x of the position */
    float getX() {
        return matrixValue(3);
    }

    /** @return the y of the position */
    float getY() {
        return matrixValue(7);
    }

    /** @return the z of the position */
    float getZ() {
        return matrixValue(11);
    }

    /**
     * Give an element of the row-major matrix.
     *
     * @param i the element
     * @return its value
     */
    float matrixValue(int i) {
        transform.get(matrix);
        return matrix[i];
    }

    /**
     * Turn about an axis.
     *
     * @param angle the angle in degrees
     * @param ax    the axis x
     * @param ay    the axis y
     * @param az    the axis z
     */
    void rotate(float angle, float ax, float ay, float az) {
        transform.postRotate(angle, ax, ay, az);
    }

    /**
     * Move along the local -z axis.
     *
     * @param d the distance
     */
    void moveForward(float d) {
        transform.postTranslate(0, 0, -d);
    }

    /**
     * Turn left about y.
     *
     * @param a the angle in degrees
     */
    void steerLeft(float a) {
        rotate(a, 0, 1, 0);
    }

    /**
     * Turn right about y.
     *
     * @param a the angle in degrees
     */
    void steerRight(float a) {
        rotate(-a, 0, 1, 0);
    }

    /**
     * Move the animation time on by frameDelta, back to start once past end.
     *
     * @param start the first time
     * @param end   the last time
     */
    void animate(int start, int end) {
        animTime += GameScreen.frameDelta;
        if (animTime > end) {
            animTime = start;
        }
    }

    /** Apply the animation time to the model and draw it. */
    void renderAnimated() {
        objects[0].animate(animTime);
        render();
    }

    /** Draw the model. */
    void render() {
        GameScreen.g3d.render(root(), transform);
    }

    /**
     * Draw the model moved by x, z.
     *
     * @param x the x offset
     * @param z the z offset
     */
    void renderRange(float x, float z) {
        Transform moved = new Transform(transform);
        moved.postTranslate(x, 0, z);
        GameScreen.g3d.render(root(), moved);
    }

    /**
     * Draw the start gate at x, swung open by angle degrees, mirrored when eastward is false.
     *
     * @param x        the gate's x
     * @param eastward false to mirror the swing
     * @param angle    the opening angle in degrees
     */
    void renderGate(float x, boolean eastward, int angle) {
        transform.get(matrix);
        matrix[3] = x;
        Transform gate = new Transform();
        gate.set(matrix);
        gate.postRotate(eastward ? angle : -angle, 0, 1, 0);
        GameScreen.g3d.render(root(), gate);
    }

    /** Draw the nodes one by one. */
    void renderLayer() {
        for (int i = 0; i < nodes.length; i++) {
            GameScreen.g3d.render(nodes[i], transform);
        }
    }
}
