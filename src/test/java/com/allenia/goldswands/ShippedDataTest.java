package com.allenia.goldswands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.domain.DracosisDomain;
import com.allenia.goldswands.economy.pwarp.ShopWorld;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.items.BarbarianSpells;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.raid.RaidManager;
import com.allenia.goldswands.worldgen.ModDimensions;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.main.LocalGame;
import net.minecraft.locale.Language;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import org.junit.jupiter.api.Test;

/** The data the mod ships, each kind seen in use by the job that reads it. */
class ShippedDataTest {

    @Test
    void theModsDataIsInUse() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-data").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel level = player.m_284548_();

            // Dimensions: a level for each dimension the code names.
            for (var key : List.of(ModDimensions.SKY_REALM, ModDimensions.VOID_DEADZONE, DracosisDomain.LEVEL, ShopWorld.KEY, RaidManager.ARENA)) {
                assertNotNull(game.server.m_129880_(key), key.toString());
            }

            // Damage type and lang: Barbarian's Wrath burns its caster with its own damage type, whose death message has text.
            List<DamageSource> hurts = new ArrayList<>();
            MinecraftForge.EVENT_BUS.addListener((LivingHurtEvent e) -> { if (e.getEntity() == player) hurts.add(e.getSource()); });
            game.play("/setmana 40");
            ItemStack wand = new ItemStack(Items.f_42398_);
            ListTag learned = new ListTag();
            learned.add(StringTag.m_129297_(BarbarianSpells.BARBARIANS_WRATH_KEY));
            wand.m_41784_().m_128365_("LearnedSpells", learned);
            BarbarianSpells.tryCast(level, player, wand);
            game.tick(21);
            assertEquals(1, hurts.size());
            assertEquals(new ResourceLocation("goldswands", "barbarians_wrath"), hurts.get(0).m_269150_().m_203543_().get().m_135782_());
            assertEquals("%1$s was killed by Barbarians Wrath", Language.m_128107_().m_6834_("death.attack." + hurts.get(0).m_19385_()));

            // Advancement: the holiday season's spirit awards holiday_spirit.
            game.play("/season holiday");
            game.tick(40);
            assertTrue(player.m_21023_(ModEffects.HOLIDAY_SPIRIT.get()));
            Advancement spirit = game.server.m_129889_().m_136041_(new ResourceLocation("goldswands", "holiday_spirit"));
            assertTrue(player.m_8960_().m_135996_(spirit).m_8193_());

            // Tag: a cookie is in goldswands:holiday_foods, so during the holiday it feeds twice (2 + 2).
            player.m_36324_().m_38705_(10);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42572_));
            game.play("use");
            game.tick(40);
            assertEquals(14, player.m_36324_().m_38702_());

            // Recipe of the mod's own type: a fire tome and the Flame Immunity page in the crafting grid make the tome that knows it.
            var menu = player.f_36095_;
            menu.m_38853_(1).m_5852_(new ItemStack(ModItems.FIRE_TOME.get()));
            menu.m_38853_(2).m_5852_(new ItemStack(ModItems.FLAME_IMMUNITY.get()));
            assertTrue(FireTomeItem.hasLearned(menu.m_38853_(0).m_7993_(), ModItems.FLAME_IMMUNITY.get()));

            // Loot table with the global loot modifiers: a mage camp chest rolls the spell cooldown and serenity amulets.
            Set<Item> rolled = new HashSet<>();
            var table = game.server.m_278653_().m_278676_(new ResourceLocation("goldswands", "chests/abandoned_mage_camp"));
            for (int i = 0; i < 300; i++) {
                for (ItemStack s : table.m_287195_(new LootParams.Builder(level)
                        .m_287286_(LootContextParams.f_81460_, player.m_20182_()).m_287235_(LootContextParamSets.f_81411_))) {
                    rolled.add(s.m_41720_());
                }
            }
            assertTrue(rolled.contains(ModItems.SPELL_COOLDOWN_AMULET.get()));
            assertTrue(rolled.contains(ModItems.SERENITY_AMULET.get()));
        } finally {
            game.close();
        }
    }
}
