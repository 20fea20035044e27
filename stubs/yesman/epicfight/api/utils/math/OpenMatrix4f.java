// Stand-in for Epic Fight's OpenMatrix4f: a joint pose, column-major, m30..m32 its translation.
package yesman.epicfight.api.utils.math;

public class OpenMatrix4f {

    public float m00 = 1f, m01, m02, m03;
    public float m10, m11 = 1f, m12, m13;
    public float m20, m21, m22 = 1f, m23;
    public float m30, m31, m32, m33 = 1f;

    public static OpenMatrix4f createTranslation(float x, float y, float z) {
        OpenMatrix4f m = new OpenMatrix4f();
        m.m30 = x; m.m31 = y; m.m32 = z;
        return m;
    }
}
