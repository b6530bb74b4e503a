// Stand-in for Fabric API's UseBlockCallback.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

public interface UseBlockCallback {
    Event<UseBlockCallback> EVENT = new Event<>();

    /**
     * Untyped; Fabric passes Level, BlockHitResult.
     */
    InteractionResult interact(Player player, Object world, Object hand, Object hit);
}
