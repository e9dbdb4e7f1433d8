/*
 * Gives boss kills a 10% chance to yield one spell page, chosen uniformly from the barbarian
 * entries in ForeignSpellRegistry. For a normal boss death the page is added to the event's drop
 * list. The Ender Dragon is also handled when it leaves the level after being killed: the page
 * goes into a loot chest when DragonFightDirector accepts it, and is spawned as an item otherwise.
 * Both handlers run only on the server and share the chance constant and the page picker.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.items.ForeignSpellRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Bosses (the mod's own {@link IGoldsWandsBoss} entities, the Wither, Elder Guardians, the Warden
 * and the Ender Dragon) have a chance to drop a random barbarian spell page.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class BarbarianBossDropEvents {

    /**
     * Compared against a random float from the boss's RandomSource. Rolls below 0.10 drop a page,
     * so roughly one kill in ten.
     */
    private static final float DROP_CHANCE = 0.10F;

    private static boolean isBoss(Entity entity) {
        return entity instanceof IGoldsWandsBoss
                || entity instanceof WitherBoss
                || entity instanceof ElderGuardian
                || entity instanceof Warden
                || entity instanceof EnderDragon;
    }

    /**
     * Registry keys with no registered item are skipped, and the list is rebuilt on every call.
     * With three valid keys, an index from 0 to 2 is drawn.
     */
    private static ItemStack randomPage(RandomSource random) {
        List<Item> pages = new ArrayList<>();
        for (String key : ForeignSpellRegistry.keysFor(ForeignSpellRegistry.Element.BARBARIAN)) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(key));
            if (item != null) pages.add(item);
        }
        // An empty stack means no page is available, and both callers stop on it.
        if (pages.isEmpty()) return ItemStack.f_41583_;
        return new ItemStack(pages.get(random.m_188503_(pages.size())));
    }

    @SubscribeEvent
    public static void onBossDrops(LivingDropsEvent event) {
        LivingEntity boss = event.getEntity();
        // Client-side deaths and non-bosses are ignored. The chance is rolled before the page list
        // is built, so most deaths do no registry lookups.
        if (boss.m_9236_().m_5776_() || !isBoss(boss)) return;
        if (boss.m_217043_().m_188501_() >= DROP_CHANCE) return;
        ItemStack page = randomPage(boss.m_217043_());
        if (page.m_41619_()) return;
        // The page appears at the boss's position along with its other drops.
        event.getDrops().add(new ItemEntity(boss.m_9236_(),
                boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), page));
    }

    /**
     * Handles the Ender Dragon when it is removed after being killed. The page goes into the
     * dragon fight's loot chest if possible, otherwise it is dropped where the dragon was.
     */
    @SubscribeEvent
    public static void onDragonGone(EntityLeaveLevelEvent event) {
        // Only a dragon removed on the server with reason KILLED counts. Unloading and other
        // removal reasons are skipped.
        if (!(event.getEntity() instanceof EnderDragon dragon) || event.getLevel().m_5776_()) return;
        if (dragon.m_146911_() != Entity.RemovalReason.KILLED) return;
        // Allied dragons don't drop pages.
        if (DracosisAllies.isAlly(dragon)) return;
        if (dragon.m_217043_().m_188501_() >= DROP_CHANCE) return;
        ItemStack page = randomPage(dragon.m_217043_());
        if (page.m_41619_()) return;
        // When the loot chest accepts the page, nothing is spawned. A non-server level or a
        // refused chest falls back to an item entity at the dragon's last position.
        if (event.getLevel() instanceof ServerLevel sl
                && DragonFightDirector.addToLootChest(sl, dragon, page)) return;
        event.getLevel().m_7967_(new ItemEntity(event.getLevel(),
                dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(), page));
    }
}
