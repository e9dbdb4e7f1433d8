package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Summon Earth Golem from the earth tome: mana spent, a 150 HP golem owned by the caster that goes after whatever hurt its owner and walks back to a far owner. */
class EarthGolemSummonTest {

    @Test
    void summonedGolemDefendsAndFollowsItsOwner() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-earth-golem").toFile());
        try {
            ServerPlayer player = game.player;
            // Ground for the golem to stand and walk on.
            for (int x = -4; x <= 20; x++) for (int z = -4; z <= 4; z++) player.m_9236_().m_46597_(player.m_20183_().m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            // A spell's last cast time reads 0 until it is cast, so a new world waits out the 6000-tick cooldown first.
            game.tick(6000);
            game.play("/setmana 100");
            ItemStack tome = new ItemStack(ModItems.EARTH_TOME.get());
            ListTag learned = new ListTag();
            learned.add(StringTag.m_129297_("goldswands:summon_earth_golem"));
            tome.m_41784_().m_128365_("LearnedSpells", learned);

            assertTrue(EarthTomeItem.tryCast(player.m_9236_(), player, tome));
            assertEquals(70, ManaEvents.getMana(player));
            List<EarthGolem> golems = player.m_9236_().m_45976_(EarthGolem.class, player.m_20191_().m_82400_(4.0));
            assertEquals(1, golems.size());
            EarthGolem golem = golems.get(0);
            assertSame(player, golem.getOwner());
            assertEquals(150.0F, golem.m_21223_());
            // Still recharging: a second cast is refused and costs nothing.
            assertTrue(!EarthTomeItem.tryCast(player.m_9236_(), player, tome));
            assertEquals(70, ManaEvents.getMana(player));

            Mob wolf = EntityType.f_20499_.m_20615_(player.m_9236_());
            wolf.m_6034_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
            wolf.m_21557_(true);
            player.m_9236_().m_7967_(wolf);
            player.m_6469_(player.m_269291_().m_269333_(wolf), 1.0F);
            game.tick(3);
            assertSame(wolf, golem.m_5448_(), "the golem takes whatever hurt its owner");

            wolf.m_146870_();
            player.m_6021_(player.m_20185_() + 15, player.m_20186_(), player.m_20189_());
            double before = golem.m_20280_(player);
            game.tick(20);
            assertTrue(golem.m_20280_(player) < before, "the golem walks back toward a far owner");
        } finally {
            game.close();
        }
    }
}
