/*
 * Lets the hoe mature every block with an integer "age" property inside a sphere around the
 * clicked block, spending one mana per block. This only happens on the server, when
 * player.m_6144_() is true and the clicked block itself has an age property. Otherwise the call
 * falls through to the parent hoe behaviour. Each grown block gets particles, and one sound plays
 * at the end of the use.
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
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class ManaiteHoeItem extends HoeItem {

    /**
     * Radius in blocks. The scan box spans -32..32 on each axis, 65 blocks wide, and is cut down
     * to a sphere by squared distance.
     */
    private static final int SEARCH_RADIUS = 32;
    /**
     * Cap per use, so a single use grows at most 50 blocks and costs at most 50 mana.
     */
    private static final int MAX_CROPS = 50;

    public ManaiteHoeItem() {
        super(ManaiteTier.INSTANCE, -2, -1.0f, new Properties());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();

        // Growth runs only on a server level with a known player; any other case gets the parent
        // behaviour.
        if (level.m_5776_()
                || player == null
                || !(level instanceof ServerLevel serverLevel)) {
            return super.m_6225_(context);
        }

        if (!player.m_6144_()) {
            return super.m_6225_(context);
        }

        // Determine whether the clicked block is a supported growable crop.
        // If not, fall through to vanilla tilling/pathing behaviour.
        BlockPos clickedPos = context.m_8083_();
        BlockState clickedState = level.m_8055_(clickedPos);
        IntegerProperty clickedAgeProp = growableAgeProperty(clickedState);
        if (clickedAgeProp == null) return super.m_6225_(context);

        int grown = 0;
        // Comparing squared distances avoids a square root: 32 * 32 = 1024.
        int radiusSq = SEARCH_RADIUS * SEARCH_RADIUS;

        // The box is walked in coordinate order, not by distance, so once the cap is hit, which
        // crops grew depends on that order.
        for (BlockPos pos : BlockPos.m_121940_(
                clickedPos.m_7918_(-SEARCH_RADIUS, -SEARCH_RADIUS, -SEARCH_RADIUS),
                clickedPos.m_7918_( SEARCH_RADIUS,  SEARCH_RADIUS,  SEARCH_RADIUS)
        )) {
            if (grown >= MAX_CROPS) break;

            // Cheap bounding-box -> sphere filter.
            if (pos.m_123331_(clickedPos) > radiusSq) continue;

            BlockState state = serverLevel.m_8055_(pos);

            IntegerProperty ageProp = growableAgeProperty(state);
            if (ageProp == null) continue;

            // maxAge is the largest allowed value; a property allowing 0..7 gives 7.
            int maxAge = (int) Collections.max(ageProp.m_6908_());
            // Already mature blocks are skipped and cost no mana.
            if ((int) state.m_61143_(ageProp) >= maxAge) continue;

            // Mana is checked before each block, so running dry stops the scan but keeps the
            // blocks already grown.
            if (!ManaEvents.hasMana(player, 1)) break;

            // The block jumps straight to maxAge rather than advancing one stage.
            serverLevel.m_46597_(pos, state.m_61124_(ageProp, maxAge));
            ManaEvents.useMana(player, 1);
            grown++;

            serverLevel.m_8767_(
                    ParticleTypes.f_123748_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    5, 0.3, 0.3, 0.3, 0.0
            );
        }

        // Nothing grown, for example all crops mature or no mana, returns PASS and plays no sound.
        if (grown == 0) return InteractionResult.PASS;

        serverLevel.m_5594_(null, clickedPos, SoundEvents.f_144074_,
                SoundSource.PLAYERS, 1.0f, 1.2f);

        return InteractionResult.m_19078_(false);
    }

    // Returns the first integer block property named "age", or null if there is none
    private static IntegerProperty growableAgeProperty(BlockState state) {
        // Properties are checked in the state's own order, and the first integer "age" match wins.
        for (Property<?> prop : state.m_61147_()) {
            if (prop instanceof IntegerProperty intProp
                    && prop.m_61708_().equals("age") ) {
                return intProp;
            }
        }
        return null;
    }
}
