// Stand-in for Minecraft's LivingEntity: main arm, walk animation and age.
package net.minecraft.world.entity;

public class LivingEntity {

    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public int tickCount;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;

    public HumanoidArm getMainArm() {
        return mainArm;
    }
}
