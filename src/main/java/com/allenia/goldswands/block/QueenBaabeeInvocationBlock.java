/*
 * Models a block that cannot be broken and summons the Queen Baabee boss when used. A boolean
 * ACTIVE state starts false. The first server-side use sets it, summons for free and awards an
 * advancement. Later uses summon only after paying one Royal Pollen from the used hand or a
 * payment through TransmutationWandItem.tryPayResummon. Without payment they play a sound and
 * pass. spawnBoss builds the entity two blocks up, ties its home to this block and adds it to the
 * level.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.QueenBaabeeEntity;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.TransmutationWandItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Unbreakable block that summons Queen Baabee. The first right-click activates
 * it and summons her; once active, a summon costs a Royal Pollen or a resummon
 * payment through the Transmutation Wand.
 */
public class QueenBaabeeInvocationBlock extends Block {
    /**
     * Nothing in this class ever sets it back to false, so only the first use of a placed block is
     * free.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public QueenBaabeeInvocationBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283832_)
                .m_60918_(SoundType.f_56745_)
                .m_60913_(-1.0f, 3_600_000.0f) // unbreakable
                .m_60953_(state -> 7) // light level 7
                .m_222994_());
        // The default state is inactive, so a freshly placed block grants one free summon.
        m_49959_(((BlockState) (Object) f_49792_.m_61090_()).m_61124_((Property) ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // ACTIVE must be registered here before the constructor's default-state call can set it.
        builder.m_61104_(new Property[]{(Property) ACTIVE});
    }

    /** No entity can destroy this block. */
    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // The client reports success without doing anything; all state changes, item use and
        // spawning happen on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (!(Boolean) state.m_61143_((Property) ACTIVE)) {
            // Flag 3 both updates neighbours and sends the new state to clients.
            level.m_7731_(pos, state.m_61124_((Property) ACTIVE, true), 3);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_hive", "summoned");
            return InteractionResult.SUCCESS;
        }

        // Already active: a re-summon needs a Royal Pollen or a wand payment.
        ItemStack held = player.m_21120_(hand);
        // Pollen is tried first, and the wand payment only when the held stack isn't pollen; a
        // pollen summon never also charges the wand.
        if (held.m_150930_(ModItems.ROYAL_POLLEN.get())) {
            // Exactly one pollen is taken, unless the player's f_35937_ ability flag is set.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_hive", "summoned");
            return InteractionResult.SUCCESS;
        }
        if (TransmutationWandItem.tryPayResummon(player, hand)) {
            spawnBoss(level, pos);
            ModAdvancements.award(player, "stir_the_hive", "summoned");
            return InteractionResult.SUCCESS;
        }

        // Neither payment worked, so a sound plays and PASS lets the interaction fall through to
        // other handling.
        level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.0f, 1.2f);
        return InteractionResult.PASS;
    }

    private static void spawnBoss(Level level, BlockPos blockPos) {
        // Only a non-ServerLevel stops here, since the use method has already returned on the
        // client.
        if (!(level instanceof ServerLevel serverLevel)) return;
        QueenBaabeeEntity boss = (QueenBaabeeEntity) ((EntityType) ModEntities.QUEEN_BAABEE.get()).m_20615_(serverLevel);
        // If the entity type cannot create an instance, nothing spawns and no summon sounds play.
        if (boss == null) return;
        // Spawn two blocks above the invocation block.
        BlockPos spawnPos = blockPos.m_6630_(2);
        // Adding 0.5 centres the boss over the block, and the height is the block's bottom face.
        // The position is set before m_6518_ runs with the difficulty at spawnPos, and both happen
        // before m_7967_ adds the boss.
        boss.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0.0f, 0.0f);
        boss.m_6518_(serverLevel, serverLevel.m_6436_(spawnPos), MobSpawnType.TRIGGERED, null, null);
        // The home is the invocation block itself, not the spawn point two blocks above it.
        boss.setHome(blockPos);
        serverLevel.m_7967_(boss);

        serverLevel.m_5594_(null, blockPos, SoundEvents.f_11696_, SoundSource.HOSTILE, 3.0f, 0.6f);
        serverLevel.m_5594_(null, blockPos, SoundEvents.f_12341_, SoundSource.HOSTILE, 3.0f, 0.5f);
    }
}
