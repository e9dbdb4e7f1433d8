/*
 * Defines an unbreakable altar block that summons the VoidResearcherEntity boss on top of itself
 * when right-clicked on the server. Use is gated by saved data reporting that the hellish
 * researcher has died, and it is refused while a living VoidResearcherEntity is inside the box
 * around the altar. The first valid use flips ACTIVE and summons for free. Later uses need
 * payment, tried in a fixed order: a held stack matching Raid's banner stack, a banner named
 * as that stack placed on the block above, then the Transmutation Wand. spawnBoss places the
 * boss centred above the block, sets that spot as its home, and plays sounds and particles.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.entity.HellishResearcherDeathSavedData;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.VoidResearcherEntity;
import com.allenia.goldswands.items.TransmutationWandItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoidResearcherInvocationBlock extends Block {

    /**
     * False until the first summon; once true, every further summon needs a payment.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public VoidResearcherInvocationBlock() {
        // A strength of -1 prevents mining, and the resistance value resists explosions;
        // canEntityDestroy also refuses every entity.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283889_)
                .m_60918_(SoundType.f_56742_)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_());

        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ACTIVE);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter world, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state,
                                     Level level,
                                     BlockPos pos,
                                     Player player,
                                     InteractionHand hand,
                                     BlockHitResult hit) {

        // The client only reports success; all checks and effects happen on the server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }

        // The death flag is read through the server rather than this level.
        HellishResearcherDeathSavedData data = HellishResearcherDeathSavedData.get(serverLevel.m_7654_());
        if (!data.hasHellishResearcherDied()) {
            player.m_213846_(Component.m_237113_("No spirits reside here.").m_130940_(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        // Only allow one boss nearby at a time
        AABB searchBox = AABB.m_165882_(Vec3.m_82512_(pos), 100.0D, 100.0D, 100.0D);
        // The box measures 100 blocks on each axis and is centred on the block, so it reaches 50
        // blocks each way; only living bosses block a summon.
        if (!level.m_6443_(VoidResearcherEntity.class, searchBox, LivingEntity::m_6084_).isEmpty()) {
            return InteractionResult.PASS;
        }

        // First valid use
        if (!state.m_61143_(ACTIVE)) {
            // Flag 3 updates clients and neighbours. The state is set before spawning, so later
            // uses need payment even if spawnBoss creates nothing.
            level.m_7731_(pos, state.m_61124_(ACTIVE, true), 3);
            spawnBoss(serverLevel, pos);
            return InteractionResult.SUCCESS;
        }

        ItemStack held = player.m_21120_(hand);

        // Compares the held stack with Raid's banner stack, item and tag together. Creative
        // players keep their banner.
        if (ItemStack.m_150942_(held, Raid.m_37779_())) {
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            spawnBoss(serverLevel, pos);
            return InteractionResult.SUCCESS;
        }

        BlockPos above = pos.m_7494_();
        BlockEntity above_blockentity = level.m_7702_(above);
        // The banner on top must carry the name Raid's banner stack carries; the banner block is
        // then removed as the payment.
        if (above_blockentity instanceof BannerBlockEntity banner) {
            if (banner.m_7770_() != null &&
                    Raid.m_37779_().m_41786_().equals(banner.m_7770_())) {
                level.m_7471_(above, false);
                spawnBoss(serverLevel, pos);
                return InteractionResult.SUCCESS;
            }
        }

        // Transmutation Wand can pay for the resummon; checked last so the
        // cases above take precedence.
        if (TransmutationWandItem.tryPayResummon(player, hand)) {
            spawnBoss(serverLevel, pos);
            return InteractionResult.SUCCESS;
        }

        // Plays a refusal sound when nothing pays for the summon.
        level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.0F, 1.2F);
        return InteractionResult.PASS;
    }

    private static void spawnBoss(ServerLevel level, BlockPos pos) {
        // If creation returns null, nothing spawns and no sound plays, yet any payment has already
        // been taken.
        VoidResearcherEntity boss = ModEntities.VOID_RESEARCHER.get().m_20615_(level);
        if (boss == null) {
            return;
        }

        BlockPos spawnPos = pos.m_7494_();

        // Center on top of the block
        boss.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, 0.0F, 0.0F);
        // The home is the position above the block, not the block itself.
        boss.setHome(spawnPos);

        // Initialised as a triggered spawn with no group data or tag.
        boss.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.TRIGGERED, null, null);
        level.m_7967_(boss);

        level.m_5594_(null, pos, SoundEvents.f_11868_, SoundSource.BLOCKS, 2.0F, 0.6F);
        level.m_5594_(null, pos, SoundEvents.f_11860_, SoundSource.HOSTILE, 1.5F, 1.4F);

        // Emits 120 particles spread 0.6, 1.2 and 0.6 around a point one block above the spawn
        // position.
        level.m_8767_(
                ParticleTypes.f_123789_,
                spawnPos.m_123341_() + 0.5D,
                spawnPos.m_123342_() + 1.0D,
                spawnPos.m_123343_() + 0.5D,
                120,
                0.6D,
                1.2D,
                0.6D,
                0.1D
        );
    }
}
