// Stand-in for Epic Fight's MathUtils: applies a joint pose to a pose stack.
package yesman.epicfight.api.utils.math;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

public final class MathUtils {

    /** Multiplies the pose stack's top by the joint pose. */
    public static void mulStack(PoseStack poseStack, OpenMatrix4f m) {
        poseStack.last().pose().mul(new Matrix4f(
                m.m00, m.m01, m.m02, m.m03, m.m10, m.m11, m.m12, m.m13,
                m.m20, m.m21, m.m22, m.m23, m.m30, m.m31, m.m32, m.m33));
    }
}
