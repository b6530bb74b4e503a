// Stand-in for Minecraft's ResourceKey: an id in a registry.
package net.minecraft.resources;

public record ResourceKey(Object registry, Identifier identifier) {
    public static ResourceKey create(Object registry, Identifier identifier) {
        return new ResourceKey(registry, identifier);
    }
}
