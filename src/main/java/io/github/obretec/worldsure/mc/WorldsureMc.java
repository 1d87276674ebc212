package io.github.obretec.worldsure.mc;

import io.github.obretec.worldsure.Report;
import io.github.obretec.worldsure.Worldsure;

import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The {@code net.minecraft.*} call sites shared by every loader.
 */
public final class WorldsureMc {

    private WorldsureMc() {
    }

    /**
     * The identifier of a level as a string, e.g. {@code minecraft:the_end}.
     */
    public static String dimension(ServerLevel level) {
        return level.dimension().identifier().toString();
    }

    /**
     * A single long key for a chunk position.
     */
    public static long chunkKey(ChunkPos pos) {
        return MissingBlocks.chunkKey(pos.x(), pos.z());
    }

    /**
     * The chunk's horizontal grid coordinates.
     */
    public static int chunkX(ChunkPos pos) {
        return pos.x();
    }

    public static int chunkZ(ChunkPos pos) {
        return pos.z();
    }

    /**
     * The platform glue around {@link MissingEntities#keepMissing}: if that throws, the
     * world must still come up rather than crashing, so on failure the chunk is handed
     * back untouched instead.
     */
    public static CompoundTag keepMissingEntities(String dimension, CompoundTag chunkTag) {
        // Only RuntimeException is caught; Errors still propagate.
        try {
            return MissingEntities.keepMissing(dimension, chunkTag);
        } catch (RuntimeException e) {
            // The chunk is returned as it came in, so entities of removed mods load as the game
            // alone would treat them.
            Worldsure.LOG.error("Could not keep entities of removed mods of a chunk; loading it as the game would", e);
            return chunkTag;
        }
    }

    /**
     * The absolute, normalized directory of the server's world.
     */
    public static Path worldDir(MinecraftServer server) {
        // Made absolute and normalized so paths to one world compare equal between the start,
        // started and stopped calls.
        return server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
    }

    /**
     * Before the world loads: hands the world, game and config directories and the
     * installed mods to {@link Worldsure#beforeWorldLoad}.
     */
    public static void onServerStarting(MinecraftServer server) {
        Platform platform = Platform.get();
        Worldsure.beforeWorldLoad(worldDir(server), platform.gameDir(), platform.configDir(), platform.installedMods());
    }

    /**
     * After the world has finished loading.
     */
    public static void onServerStarted(MinecraftServer server) {
        Worldsure.afterWorldLoad(worldDir(server), Platform.get().loaderName(), Platform.get().installedMods());
    }

    /**
     * Tells Worldsure the world closed and resets the session state.
     */
    public static void onServerStopped(MinecraftServer server) {
        Worldsure.onWorldClosed(worldDir(server), Platform.get().loaderName(), Platform.get().installedMods());
        // All three caches are reset so a world opened next in the same process starts without
        // this session's placeholder state.
        MissingBlocks.clear();
        MissingEntities.clear();
        MissingItems.clear();
    }

    /**
     * Sends the join report to a joining player, except on dedicated servers.
     */
    public static void onPlayerJoin(ServerPlayer player, MinecraftServer server) {
        // Only integrated servers get the report; on a dedicated server it stays in the queue,
        // untaken.
        if (server.isDedicatedServer()) return;
        // takeJoinReport is called only when the report is sent.
        for (Report.Line line : Worldsure.takeJoinReport()) {
            player.sendSystemMessage(Component.literal(line.text()).withStyle(color(line.kind())));
        }
    }

    /**
     * The chat color for a report line.
     */
    public static ChatFormatting color(Report.Kind kind) {
        // The switch has no default, so adding a Report.Kind constant fails to compile until it is
        // given a color here.
        return switch (kind) {
            case HEADER -> ChatFormatting.GOLD;
            case ADDED, BACKUP_OK -> ChatFormatting.GREEN;
            case UPDATED -> ChatFormatting.YELLOW;
            case REMOVED, DOWNGRADED, BACKUP_FAILED -> ChatFormatting.RED;
            case INFO -> ChatFormatting.GRAY;
        };
    }
}
