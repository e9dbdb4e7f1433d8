// Stand-in for Minecraft's EndDragonFight: the End's dragon fight: while players are in the arena and the fight is not over, a dragon is made if none is there; the boss bar shows the dragon's health to the players in the arena; the dragon's death ends the fight (killed flags; the first kill leaves the dragon egg above the portal, and m_64099_ then tells that a dragon was killed before). Kept in memory (no chunk or level.dat saving); the exit portal, gateways and crystals are world generation and are not built.
package net.minecraft.world.level.dimension.end;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.EndPodiumFeature;

public class EndDragonFight {
    /** Players within this horizontal distance of the origin take part in the fight. */
    private static final int ARENA_RADIUS = 192;
    private final ServerLevel level;
    private final BlockPos origin;
    private final ServerBossEvent dragonEvent = (ServerBossEvent) new ServerBossEvent(Component.m_237115_("entity.minecraft.ender_dragon"),
            BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS).m_7003_(true).m_7006_(true);
    private boolean dragonKilled, previouslyKilled;
    @Nullable private UUID dragonUUID;
    @Nullable private BlockPos portalLocation;

    public EndDragonFight(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
        this.portalLocation = EndPodiumFeature.m_287210_(origin);
    }

    /** Whether a dragon of this fight was killed before: the game places its egg on the portal only on the first kill. */
    public boolean m_64099_() { return previouslyKilled; }
    public boolean hasPreviouslyKilledDragon() { return m_64099_(); }
    public @Nullable BlockPos m_287165_() { return portalLocation; }
    public @Nullable UUID getDragonUUID() { return dragonUUID; }

    /** One tick: the players in the arena see the bar; with players there and the fight not over, a dragon is found or made. */
    public void tick() {
        List<ServerPlayer> inArena = level.m_8795_(p -> p.m_6084_() && p.m_20275_(origin.m_123341_(), p.m_20186_(), origin.m_123343_()) <= (double) ARENA_RADIUS * ARENA_RADIUS);
        Set<ServerPlayer> seen = new HashSet<>(dragonEvent.m_8324_());
        for (ServerPlayer p : inArena) if (!seen.remove(p)) dragonEvent.m_6543_(p);
        for (ServerPlayer p : seen) dragonEvent.m_6539_(p);
        if (inArena.isEmpty() || dragonKilled) return;
        if (dragonUUID == null || level.m_8791_(dragonUUID) == null) {
            List<EnderDragon> dragons = level.m_8857_();
            if (dragons.isEmpty()) createNewDragon();
            else dragonUUID = dragons.get(0).m_20148_();
        }
    }

    /** A new dragon above the origin, circling; the bar shows again. */
    private void createNewDragon() {
        EnderDragon dragon = EntityType.f_20565_.m_20615_(level);
        if (dragon == null) return;
        dragon.setDragonFight(this);
        dragon.m_287266_(origin);
        dragon.m_31157_().m_31416_(EnderDragonPhase.f_31377_);
        dragon.m_7678_(origin.m_123341_(), 128, origin.m_123343_(), level.f_46441_.m_188501_() * 360.0F, 0.0F);
        dragonUUID = dragon.m_20148_();
        dragonEvent.m_142711_(1.0F);
        dragonEvent.m_8321_(true);
        level.m_7967_(dragon);
    }

    /** The fight's dragon reports its health each tick; the bar follows it. */
    public void updateDragon(EnderDragon dragon) {
        if (!dragon.m_20148_().equals(dragonUUID)) return;
        dragonEvent.m_142711_(dragon.m_21223_() / dragon.m_21233_());
        if (dragon.m_8077_()) dragonEvent.m_6456_(dragon.m_5446_());
    }

    /** The fight's dragon has died: the bar goes, the fight is over, and the first kill leaves the egg on top of the portal. */
    public void setDragonKilled(EnderDragon dragon) {
        if (!dragon.m_20148_().equals(dragonUUID)) return;
        dragonEvent.m_142711_(0.0F);
        dragonEvent.m_8321_(false);
        if (!previouslyKilled) level.m_46597_(level.m_5452_(Heightmap.Types.MOTION_BLOCKING, portalLocation), Blocks.f_50260_.m_49966_());
        previouslyKilled = true;
        dragonKilled = true;
    }
}
