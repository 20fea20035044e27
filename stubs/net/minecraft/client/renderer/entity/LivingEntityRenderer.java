// Stand-in for Minecraft's LivingEntityRenderer: a renderer that owns its entity model.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer<T extends LivingEntity, M> extends EntityRenderer<T> {

    private final M model;

    public LivingEntityRenderer(M model) {
        this.model = model;
    }

    public M getModel() {
        return model;
    }
}
