// Stand-in for Forge's ITeleporter: where an entity arrives when it changes dimension and how it is placed there.
package net.minecraftforge.common.util;

import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

public interface ITeleporter {
    default Entity placeEntity(Entity entity, ServerLevel currentLevel, ServerLevel destLevel, float yaw, Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }

    default PortalInfo getPortalInfo(Entity entity, ServerLevel destLevel, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        return defaultPortalInfo.apply(destLevel);
    }

    /** True only for the game's own portal forcer; mod teleporters are not vanilla. */
    default boolean isVanilla() { return false; }

    default boolean playTeleportSound(net.minecraft.server.level.ServerPlayer player, ServerLevel sourceLevel, ServerLevel destLevel) { return true; }
}
