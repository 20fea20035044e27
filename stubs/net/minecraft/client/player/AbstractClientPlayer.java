// Stand-in for Minecraft's client-side player: a living entity with a skin.
package net.minecraft.client.player;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.LivingEntity;

public class AbstractClientPlayer extends LivingEntity {

    private final PlayerSkin skin;

    public AbstractClientPlayer(PlayerSkin skin) {
        this.skin = skin;
    }

    public PlayerSkin getSkin() {
        return skin;
    }
}
