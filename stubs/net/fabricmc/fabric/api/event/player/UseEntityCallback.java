// Stand-in for Fabric API's UseEntityCallback.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public interface UseEntityCallback {
    Event<UseEntityCallback> EVENT = new Event<>();

    /**
     * Untyped; Fabric passes Level, InteractionHand, EntityHitResult.
     */
    InteractionResult interact(Player player, Object world, Object hand, Entity entity, Object hit);
}
