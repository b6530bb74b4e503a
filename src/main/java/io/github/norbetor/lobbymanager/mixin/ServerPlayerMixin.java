/*
 * Guards two ServerPlayer methods from their first instruction. hurtServer and the boolean drop
 * overload each return false without running when the matching LobbyManager check is true for this
 * player.
 */
package io.github.norbetor.lobbymanager.mixin;

import io.github.norbetor.lobbymanager.LobbyManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** No damage and no item drops for restricted players in the lobby. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void lobbymanager$noDamage(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is the usual mixin way to reach the target class from inside the
        // mixin; setReturnValue also cancels the rest of the method.
        if (LobbyManager.noLobbyDamage((ServerPlayer) (Object) this)) cir.setReturnValue(false);
    }

    @Inject(method = "drop(Z)Z", at = @At("HEAD"), cancellable = true)
    private void lobbymanager$noDrop(boolean all, CallbackInfoReturnable<Boolean> cir) {
        if (LobbyManager.noLobbyDrop((ServerPlayer) (Object) this)) cir.setReturnValue(false);
    }
}
