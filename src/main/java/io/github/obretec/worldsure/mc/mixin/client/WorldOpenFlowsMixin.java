/*
 * Hooks the start of single-player world opening so a client-side check can hold it, then resume
 * or run the cancel action.
 */
package io.github.obretec.worldsure.mc.mixin.client;

import io.github.obretec.worldsure.mc.client.WorldsureClient;

import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Intercepts single-player world loading. */
@Mixin(WorldOpenFlows.class)
public abstract class WorldOpenFlowsMixin {

    @Shadow @Final private LevelStorageSource levelSource;

    @Inject(method = "openWorld", at = @At("HEAD"), cancellable = true)
    private void worldsure$confirmChangedMods(String levelId, Runnable onCancel, CallbackInfo ci) {
        // The double cast compiles because the mixin merges into WorldOpenFlows at runtime, so
        // this is the target instance.
        WorldOpenFlows self = (WorldOpenFlows) (Object) this;
        // Resuming calls openWorld again, which re-runs this hook, so the open goes ahead only
        // once interceptOpen returns false.
        if (WorldsureClient.interceptOpen(
                levelSource.getLevelPath(levelId),
                () -> self.openWorld(levelId, onCancel),
                onCancel)) {
            // Skips the original body; the passed runnables decide what follows.
            ci.cancel();
        }
    }
}
