/*
 * Checks that a mirror clone walks to and picks up a dropped stack 6 blocks away. The test lays a
 * stone floor, summons one clone and spawns 64 dirt 6 blocks along z from it. It ticks up to 100
 * times, stopping once the item entity is removed, then reads the clone's saved data and sums the
 * dirt counts in its CloneInventory list.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A Mirror Clone walks by its path to a stack of dirt 6 blocks away and takes it. */
class MirrorCloneCollectItemTest {

    @Test
    void aCloneFetchesAnItemSixBlocksAway() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-mirror-clone-collect").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel level = player.m_284548_();
            player.f_8941_.m_143473_(GameType.SURVIVAL);
            // Stone spans x from -10 to 16 and z from -10 to 20 around the player, which covers
            // the clone at +3, +2 and the dirt 6 blocks further along z, so the whole walk is on
            // solid ground.
            for (int x = -10; x <= 16; x++) for (int z = -10; z <= 20; z++) level.m_46597_(player.m_20183_().m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            game.play("/summon goldswands:mirror_clone ~3 ~ ~2");
            List<MirrorCloneEntity> clones = level.m_45976_(MirrorCloneEntity.class, player.m_20191_().m_82400_(10.0));
            assertEquals(1, clones.size());
            MirrorCloneEntity clone = clones.get(0);
            ItemEntity dirt = new ItemEntity(level, clone.m_20185_(), clone.m_20186_(), clone.m_20189_() + 6.0, new ItemStack(Items.DIRT, 64));
            level.m_7967_(dirt);

            // The loop ends as soon as the dirt entity is removed, and 100 ticks is the limit for
            // the walk and pickup.
            for (int t = 0; t < 100 && !dirt.m_213877_(); t++) game.play("tick");
            assertTrue(dirt.m_213877_(), "the dirt was taken; the clone stands at " + clone.m_20182_());
            int held = 0;
            // The inventory is read from the clone's saved NBT, where 10 is the compound tag type.
            // Counts from every dirt entry are summed, so a stack split over several entries still
            // totals 64.
            for (Tag entry : clone.m_20240_(new CompoundTag()).m_128437_("CloneInventory", 10))
                if (((CompoundTag) entry).m_128461_("id").equals("minecraft:dirt")) held += ((CompoundTag) entry).m_128445_("Count");
            assertEquals(64, held);
        } finally {
            game.close();
        }
    }
}
