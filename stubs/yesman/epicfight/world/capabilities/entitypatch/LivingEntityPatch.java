// Stand-in for Epic Fight's LivingEntityPatch: the armature an entity is animated with.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.model.Armature;

public class LivingEntityPatch<T extends LivingEntity> {

    private final Armature armature;

    public LivingEntityPatch(Armature armature) {
        this.armature = armature;
    }

    public Armature getArmature() {
        return armature;
    }
}
