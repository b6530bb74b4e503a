// Stand-in for Minecraft's Entity: its tags.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

public class Entity {
    private final Set<String> tags = new HashSet<>();

    public Set<String> entityTags() {
        return tags;
    }
}
