// Stand-in for Minecraft's HumanoidModel: the seven humanoid parts, taken from a root part's children.
package net.minecraft.client.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {

    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** A root part holding the seven parts, the arms at (-armX, armY, 0) and (armX, armY, 0). */
    public static ModelPart createRoot(float armX, float armY) {
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : new String[] {"head", "hat", "body"}) {
            parts.put(name, new ModelPart(PartPose.offset(0f, 0f, 0f), new HashMap<>()));
        }
        parts.put("right_arm", new ModelPart(PartPose.offset(-armX, armY, 0f), new HashMap<>()));
        parts.put("left_arm", new ModelPart(PartPose.offset(armX, armY, 0f), new HashMap<>()));
        // The legs sit at x ±2 in this stub, whereas Minecraft's createMesh places them at ±1.9.
        parts.put("right_leg", new ModelPart(PartPose.offset(-2f, 12f, 0f), new HashMap<>()));
        parts.put("left_leg", new ModelPart(PartPose.offset(2f, 12f, 0f), new HashMap<>()));
        return new ModelPart(PartPose.offset(0f, 0f, 0f), parts);
    }
}
