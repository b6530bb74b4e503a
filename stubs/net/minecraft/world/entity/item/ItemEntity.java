// Stand-in for Minecraft's ItemEntity: a stack on the ground, the target of ItemEntityMixin.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ItemEntity extends Entity {
    public void playerTouch(Player player) {
    }
}
