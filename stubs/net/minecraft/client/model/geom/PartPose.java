// Stand-in for Minecraft's PartPose: an offset and a rotation.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {

    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z, 0f, 0f, 0f);
    }

    public static PartPose offsetAndRotation(float x, float y, float z, float xRot, float yRot, float zRot) {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }
}
