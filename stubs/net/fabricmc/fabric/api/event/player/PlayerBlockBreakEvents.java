// Stand-in for Fabric API's PlayerBlockBreakEvents.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.entity.player.Player;

public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = new Event<>();

    public interface Before {
        /**
         * Untyped; Fabric passes Level, BlockPos, BlockState.
         */
        boolean beforeBlockBreak(Object world, Player player, Object pos, Object state, Object blockEntity);
    }
}
