/*
 * Item that, when used on a block, creates an AcidSlimeEntity on the server at a position offset
 * from the clicked block. It then plays a sound, awards an advancement criterion and removes one
 * item from the stack unless the player's f_35937_ flag is set. On the client it only reports
 * SUCCESS.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.AcidSlimeEntity;
import com.allenia.goldswands.entity.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Summons an Acidic Slime; the item is used up unless the user is in Creative. */
public class AcidicSlimeSpawnerItem extends Item {

    public AcidicSlimeSpawnerItem() {
        super(new Properties());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Client side and any non-ServerLevel stop here with SUCCESS, so the spawn only runs on
        // the server.
        if (level.m_5776_() || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos spawnPos = context.m_8083_().m_121945_(context.m_43719_());
        AcidSlimeEntity slime = ModEntities.ACID_SLIME.get().m_20615_(serverLevel);
        // If the entity type yields no instance, nothing is consumed and FAIL is returned.
        if (slime == null) return InteractionResult.FAIL;
        // Adding 0.5 on x and z centers the slime on the block: block (10, 65, -3) gives (10.5,
        // 65, -2.5), with yaw and pitch 0.
        slime.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0.0f, 0.0f);
        // Initialized as a SPAWN_EGG spawn with no extra spawn data or tag before being added to
        // the level.
        slime.m_6518_(serverLevel, serverLevel.m_6436_(spawnPos), MobSpawnType.SPAWN_EGG, null, null);
        serverLevel.m_7967_(slime);
        // Volume 2.0 and pitch 0.6, in the HOSTILE category.
        serverLevel.m_5594_(null, spawnPos, SoundEvents.f_12388_, SoundSource.HOSTILE, 2.0f, 0.6f);
        Player player = context.m_43723_();
        // Mark the advancement on use regardless of Creative (no gate).
        ModAdvancements.award(player, "stir_the_ooze", "summoned");
        // A null player leaves the stack unchanged.
        if (player != null && !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        // CONSUME is returned on the server even when the stack was not shrunk.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.acidic_slime_spawner.description"));
    }
}
