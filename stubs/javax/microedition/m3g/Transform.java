/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

/** A 4x4 matrix, row-major as get(float[]) gives it. */
public class Transform {
    private final float[] m = new float[16];

    /** Makes an identity transform. */
    public Transform() {
        setIdentity();
    }

    /** Makes a copy of a transform. */
    public Transform(Transform transform) {
        set(transform);
    }

    /** Sets this to the identity. */
    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1.0f : 0.0f;
        }
    }

    /** Copies the 16 elements, row-major, into matrix. */
    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** Sets the 16 elements, row-major. */
    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    /** Copies another transform. */
    public void set(Transform transform) {
        transform.get(m);
    }

    /** Multiplies this from the right by a rotation of angle degrees about the axis. */
    public void postRotate(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        ax /= len;
        ay /= len;
        az /= len;
        float rad = (float) Math.toRadians(angle);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float t = 1.0f - c;
        postMultiply(new float[]{
                t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay, 0,
                t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax, 0,
                t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c, 0,
                0, 0, 0, 1});
    }

    /** Multiplies this from the right by a translation. */
    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[]{1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
    }

    /** this = this * r. */
    private void postMultiply(float[] r) {
        float[] out = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += m[row * 4 + k] * r[k * 4 + col];
                }
                out[row * 4 + col] = sum;
            }
        }
        set(out);
    }
}
