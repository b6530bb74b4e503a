// Stand-in for Fabric API's AttackEntityCallback.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

public interface AttackEntityCallback {
    Event<AttackEntityCallback> EVENT = new Event<>();

    /**
     * Untyped; Fabric passes Level, InteractionHand, EntityHitResult.
     */
    InteractionResult interact(Player player, Object world, Object hand, Object entity, Object hit);
}
