// Stand-in for Minecraft's BeaconBlockEntity: a beacon's pyramid level and effects; the pyramid and beam are not computed (level stays 0), applyEffects gives the effects to players in range when called.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class BeaconBlockEntity extends BlockEntity {
    private final List<BeaconBeamSection> beamSections = new ArrayList<>();
    int levels;
    /**
     * This stub never saves or loads the powers or the level. The game keeps them in the block
     * entity's NBT.
     */
    @Nullable MobEffect primaryPower, secondaryPower;

    public BeaconBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BEACON, pos, state); }

    public List<BeaconBeamSection> m_58702_() { return beamSections; }

    private static void applyEffects(Level level, BlockPos pos, int levels, @Nullable MobEffect primary, @Nullable MobEffect secondary) {
        if (level.m_5776_() || primary == null) return;
        double range = levels * 10 + 10;
        int amplifier = levels >= 4 && primary == secondary ? 1 : 0;
        int duration = (9 + levels * 2) * 20;
        AABB box = new AABB(pos).m_82400_(range).m_82363_(0.0, level.m_141928_(), 0.0);
        for (Player p : level.m_45976_(Player.class, box)) {
            p.m_7292_(new MobEffectInstance(primary, duration, amplifier, true, true));
            if (levels >= 4 && primary != secondary && secondary != null) p.m_7292_(new MobEffectInstance(secondary, duration, 0, true, true));
        }
    }

    public static class BeaconBeamSection {}
}
