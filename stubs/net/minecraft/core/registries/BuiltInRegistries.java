// Stand-in for Minecraft's built-in registries: the item registry alone.
package net.minecraft.core.registries;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {

    public static final Registry<Item> ITEM = new Registry<>();

    public static final class Registry<T> {

        private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

        public <V extends T> V register(ResourceLocation id, V value) {
            keys.put(value, id);
            return value;
        }

        /** The id the value was registered under, or null. */
        public ResourceLocation getKey(T value) {
            return keys.get(value);
        }
    }
}
