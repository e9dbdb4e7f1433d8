/*
 * Extends the hoe so that a sneaking use on a block with an integer "age" property sets every
 * unripe aged block within a 64-block sphere to its highest age, up to 50 per use. In every other
 * case it behaves as the parent HoeItem. The use method scans a cube around the hit position and
 * trims it to a sphere by squared distance. It finds each block's age through growableAgeProperty.
 * Mana is checked and spent through ManaEvents on every second crop, and the scan stops as soon as
 * a charge cannot be paid.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaEvents;

import java.util.Collections;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Mana-hybrid grower. A normal right-click behaves like a vanilla hoe; a sneak + right-click on a
 * growable crop ripens the unripe crops within a sphere around it. Every second crop ripened costs
 * 1 mana.
 */
public class RefinedManaiteHoeItem extends HoeItem
{
    /** Radius of the sphere searched for crops. */
    private static final int SEARCH_RADIUS = 64;
    /** Per-use cap on crops ripened. */
    private static final int MAX_CROPS = 50;

    /**
     * Passes the shared RefinedManaiteTier and fixed attack values to HoeItem.
     */
    public RefinedManaiteHoeItem()
    {
        super(RefinedManaiteTier.INSTANCE, -3, 0.0F, new Item.Properties());
    }

    /**
     * Every guard that fails returns the parent's result, so only the ripening path produces its
     * own result. The guards cover a level check that passes, a null player, a level that is not a
     * ServerLevel, a non-sneaking use and a target with no age property.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (level.m_5776_() || player == null || !(level instanceof ServerLevel serverLevel))
        {
            return super.m_6225_(context);
        }

        // Only a sneaking use triggers the ripening; otherwise this is a plain hoe.
        if (!player.m_6144_())
        {
            return super.m_6225_(context);
        }

        BlockPos hit = context.m_8083_();
        // The clicked block only needs an age property, even if it is already ripe. It lies at
        // distance 0, so the loop below visits it again and ripens it if it is unripe.
        if (growableAgeProperty(level.m_8055_(hit)) == null)
        {
            // Not a ripeable crop: fall back to the vanilla hoe behaviour.
            return super.m_6225_(context);
        }
        int filled = 0;
        // Comparing squared values avoids a square root. With 64*64 = 4096, an offset of (40, 40,
        // 30) gives 1600 + 1600 + 900 = 4100 and is skipped.
        double searchSq = (double) SEARCH_RADIUS * SEARCH_RADIUS;
        // The cube is 129 blocks on each side, about 2.1 million positions. The only early exits
        // are the crop cap and running out of mana, so an area with few crops is scanned in full.
        for (BlockPos pos : BlockPos.m_121940_(
                hit.m_7918_(-SEARCH_RADIUS, -SEARCH_RADIUS, -SEARCH_RADIUS),
                hit.m_7918_(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS)))
        {
            if (filled >= MAX_CROPS)
            {
                break;
            }
            if (pos.m_123331_(hit) > searchSq)
            {
                continue; // square box corners -> spherical radius
            }
            BlockState state = serverLevel.m_8055_(pos);
            IntegerProperty age = growableAgeProperty(state);
            if (age == null)
            {
                continue;
            }
            // Takes the largest allowed value instead of assuming a fixed top age, so blocks with
            // different age ranges each reach their own maximum.
            int maxAge = Collections.max(age.m_6908_());
            if (state.m_61143_(age) >= maxAge)
            {
                continue; // already ripe; doesn't count towards the cap
            }
            // Every other crop takes mana: the 2nd, 4th, 6th, … each cost 1 mana.
            boolean costsMana = (filled % 2 == 1);
            if (costsMana && !ManaEvents.hasMana(player, 1))
            {
                break; // out of mana: ripen what we have, stop early
            }
            // Only the age value changes; every other property of the state is carried over.
            serverLevel.m_46597_(pos, state.m_61124_(age, maxAge));
            if (costsMana)
            {
                ManaEvents.useMana(player, 1);
            }
            filled++;
            serverLevel.m_8767_(ParticleTypes.f_123748_,
                    pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 5, 0.3D, 0.3D, 0.3D, 0.0D);
        }

        // The first crop is always free, so a count of 0 can only mean no unripe aged block was
        // found in range.
        if (filled == 0)
        {
            // Nothing unripe in range.
            return InteractionResult.PASS;
        }
        serverLevel.m_5594_(null, hit, SoundEvents.f_144074_, SoundSource.PLAYERS, 1.0F, 1.2F);
        return InteractionResult.m_19078_(false);
    }

    /** The block's integer growth property named "age", or null if it isn't a growable crop. */
    private static IntegerProperty growableAgeProperty(BlockState state)
    {
        for (Property<?> prop : state.m_61147_())
        {
            if (prop instanceof IntegerProperty intProp && prop.m_61708_().equals("age"))
            {
                return intProp;
            }
        }
        return null;
    }
}
