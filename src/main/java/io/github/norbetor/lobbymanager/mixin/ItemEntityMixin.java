/*
 * Adds a check at the start of ItemEntity.playerTouch. When LobbyManager.noLobbyPickup is true for
 * the touching player, the call is cancelled and the item stays where it is; otherwise vanilla
 * pickup runs.
 */
package io.github.norbetor.lobbymanager.mixin;

import io.github.norbetor.lobbymanager.LobbyManager;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** No item pickups for restricted players in the lobby. */
@Mixin(ItemEntity.class)
public abstract class ItemEntityMixin {
    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void lobbymanager$noPickup(Player player, CallbackInfo ci) {
        if (LobbyManager.noLobbyPickup(player)) ci.cancel();
    }
}
