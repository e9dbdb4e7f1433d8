// Stand-in for Minecraft's EndDragonFight: the end's dragon fight state (killed flags, portal location, boss bar); the fight itself is not simulated.
package net.minecraft.world.level.dimension.end;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;

public class EndDragonFight {
    @Nullable private ServerBossEvent dragonEvent;
    private boolean dragonKilled, previouslyKilled;
    @Nullable private BlockPos portalLocation;

    public boolean m_64099_() { return dragonKilled; }
    public @Nullable BlockPos m_287165_() { return portalLocation; }
}
