// Stand-in for Epic Fight's HumanoidModelBaker: bakes a humanoid model's visible parts into a mesh.
package yesman.epicfight.api.client.model.transformer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

import yesman.epicfight.api.client.model.SkinnedMesh;

public final class HumanoidModelBaker {

    public static final HumanoidModelBaker VANILLA_TRANSFORMER = new HumanoidModelBaker();

    /** Bakes the parts visible now, with their visible children, each at its initial pose. */
    public SkinnedMesh transformArmorModel(HumanoidModel<?> model) {
        // Each visible part is kept only as a named point at its pose origin, whereas Epic Fight
        // bakes the parts' cube vertices into the mesh.
        List<SkinnedMesh.Part> baked = new ArrayList<>();
        String[] names = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
        ModelPart[] parts = {model.head, model.hat, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
        for (int i = 0; i < parts.length; i++) bake(baked, names[i], parts[i], new Matrix4f());
        return new SkinnedMesh(baked);
    }

    private static void bake(List<SkinnedMesh.Part> baked, String name, ModelPart part, Matrix4f parent) {
        if (!part.visible) return;
        PartPose pose = part.getInitialPose();
        Matrix4f m = new Matrix4f(parent).translate(pose.x(), pose.y(), pose.z())
                .rotateZYX(pose.zRot(), pose.yRot(), pose.xRot());
        baked.add(new SkinnedMesh.Part(name, m.getTranslation(new Vector3f())));
        part.children.forEach((childName, child) -> bake(baked, childName, child, m));
    }
}
