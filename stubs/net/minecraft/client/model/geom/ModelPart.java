// Stand-in for Minecraft's ModelPart: a posed part with named children.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {

    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    /** Named children; the baker walks them. */
    public final Map<String, ModelPart> children;
    private PartPose initialPose;

    /** A part at the given pose, which is also its initial pose. */
    public ModelPart(PartPose pose, Map<String, ModelPart> children) {
        this.children = children;
        initialPose = pose;
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose initialPose) {
        this.initialPose = initialPose;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }
}
