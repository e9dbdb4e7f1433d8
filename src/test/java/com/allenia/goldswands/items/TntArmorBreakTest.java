/*
 * Switches the player to survival, equips a full TNT set whose chestplate is one point short of
 * its maximum damage, and records every ExplosionEvent.Start. A zombie that is created but never
 * added to the level serves as the source of a 4-point hit. One tick later the test expects
 * exactly one explosion, an empty chest slot, a helmet with one point of wear, and the Well That
 * Blows advancement completed.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.main.LocalGame;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;
import org.junit.jupiter.api.Test;

/** A worn TNT piece worn out by a blow goes off as it breaks; breaking out of a full set awards Well That Blows. */
class TntArmorBreakTest {

    @Test
    void wornOutPieceExplodes() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-tnt-armor").toFile());
        try {
            ServerPlayer player = game.player;
            player.f_8941_.m_143473_(GameType.SURVIVAL);
            player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.TNT_HELMET.get()));
            ItemStack chest = new ItemStack(ModItems.TNT_CHESTPLATE.get());
            // Damage is set to max − 1, so one more point of wear breaks the chestplate. For
            // example, a maximum of 240 leaves it at 239.
            chest.m_41721_(chest.m_41776_() - 1);
            player.m_8061_(EquipmentSlot.CHEST, chest);
            player.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.TNT_LEGGINGS.get()));
            player.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.TNT_BOOTS.get()));
            List<ExplosionEvent.Start> blasts = new ArrayList<>();
            MinecraftForge.EVENT_BUS.addListener((ExplosionEvent.Start e) -> blasts.add(e));

            LivingEntity zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
            zombie.m_6034_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
            // The zombie serves only as the damage source and its position; since it is never
            // added to the level, it takes no part in the tick.
            player.m_6469_(player.m_269291_().m_269333_(zombie), 4.0F);
            game.tick(1);

            // Only the breaking piece may explode. A blast from every piece would make the count
            // 4.
            assertEquals(1, blasts.size());
            assertTrue(player.m_6844_(EquipmentSlot.CHEST).m_41619_(), "the chestplate broke");
            // The helmet started new, so a damage value of 1 shows the hit wore it by one point
            // without breaking it.
            assertEquals(1, player.m_6844_(EquipmentSlot.HEAD).m_41773_(), "the other pieces only wore");
            // The advancement is looked up by id in the server's advancement list, and this
            // player's progress on it must be done.
            Advancement blows = game.server.m_129889_().m_136041_(new ResourceLocation("goldswands", "well_that_blows"));
            assertTrue(player.m_8960_().m_135996_(blows).m_8193_());
        } finally {
            game.close();
        }
    }
}
