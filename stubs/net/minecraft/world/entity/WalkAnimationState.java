// Stand-in for Minecraft's WalkAnimationState: how far and how fast the limbs swing.
package net.minecraft.world.entity;

public class WalkAnimationState {

    public float position;
    public float speed;

    public float position(float partialTick) {
        return position;
    }

    public float speed(float partialTick) {
        return speed;
    }
}
