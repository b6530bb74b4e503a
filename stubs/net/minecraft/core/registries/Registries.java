// Stand-in for Minecraft's Registries: the dimension registry's key.
package net.minecraft.core.registries;

public final class Registries {
    public static final String DIMENSION = "minecraft:dimension";
}
