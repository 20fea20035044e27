// Stand-in for Minecraft's EntityRenderDispatcher: a player renderer for each skin model.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {

    private final Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> playerRenderers =
            new EnumMap<>(PlayerSkin.Model.class);

    public EntityRenderDispatcher() {
        playerRenderers.put(PlayerSkin.Model.WIDE, new LivingEntityRenderer<>(new HumanoidModel<>(HumanoidModel.createRoot(5f, 2f))));
        playerRenderers.put(PlayerSkin.Model.SLIM, new LivingEntityRenderer<>(new HumanoidModel<>(HumanoidModel.createRoot(5f, 2.5f))));
    }

    /** The player renderer of the entity's skin model; no other entity has a renderer here. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends LivingEntity> EntityRenderer<? super T> getRenderer(T entity) {
        return entity instanceof AbstractClientPlayer p ? (EntityRenderer) playerRenderers.get(p.getSkin().model()) : null;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> getSkinMap() {
        return playerRenderers;
    }
}
