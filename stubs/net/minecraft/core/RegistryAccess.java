// Stand-in for Minecraft's RegistryAccess: no registries to look up, so the ops are used as they are.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public class RegistryAccess {
    public <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) {
        return ops;
    }
}
