// Stand-in for Epic Fight's EpicFightRenderTypes: the triangle-mesh form of a render type.
package yesman.epicfight.client.renderer;

import net.minecraft.client.renderer.RenderType;

public final class EpicFightRenderTypes {

    public static RenderType getTriangulated(RenderType renderType) {
        return new RenderType("triangulated " + renderType.name(), renderType.texture());
    }
}
