/*
 * Tracks a per-player kill count that buys a percentage cut in spell cooldowns, and has bosses
 * drop this amulet on a small random roll. A foreign spell cast goes through cast, which publishes
 * the active discount in a per-thread slot that scaleMana reads while the cast runs. Once the cast
 * succeeds, walk compares the spell book's tag and the player's data against snapshots taken
 * before the cast and pulls new cooldown stamps earlier, and then the kills that paid for it are
 * spent. Kill data lives in a nested compound inside the player's persistent data, so it is read
 * and written only through persisted.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.entity.IGoldsWandsBoss;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import com.allenia.goldswands.spells.CastHooks;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Amulet whose discount is measured in kills stored in the player's
 * {@code PlayerPersisted} data: {@value #PERCENT_PER_STEP}% off per
 * {@value #KILLS_PER_STEP} kills, up to 100%. A discounted cast shortens every
 * cooldown timestamp it started and spends the kills it used. Casts currently
 * run without a discount. Bosses have a small chance to drop the amulet.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AggressiveAmulet {

    private AggressiveAmulet() {}

    /** Kill count key in {@code PlayerPersisted}. */
    private static final String KILLS_TAG = "goldswands_aggressive_amulet_kills";
    /** Kills per discount step. */
    private static final int KILLS_PER_STEP = 5;
    /** Percentage of cooldown taken off per step. */
    private static final int PERCENT_PER_STEP = 5;

    /** Chance for a defeated boss to drop the amulet. */
    private static final float BOSS_DROP_CHANCE = 0.01F;

    /** Discount of the cast currently running on this thread; {@code 0} outside one. */
    private static final ThreadLocal<int[]> PERCENT = ThreadLocal.withInitial(() -> new int[]{0});

    private static final boolean ORIGINAL_EFFECT = false;

    /**
     * Returns the nested compound, creating and storing it first when absent, because reading a
     * missing compound hands back a detached empty tag and writes to it would be lost.
     */
    private static CompoundTag persisted(Player player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128425_("PlayerPersisted", 10)) data.m_128365_("PlayerPersisted", new CompoundTag());
        return data.m_128469_("PlayerPersisted");
    }

    /** Kills stored in the player's persisted data. */
    public static int kills(Player player) {
        // A missing key reads as 0, so a player who has never killed has no discount.
        return persisted(player).m_128451_(KILLS_TAG);
    }

    /** Current discount: {@code PERCENT_PER_STEP}% per {@code KILLS_PER_STEP}
     *  kills, capped at 100%. */
    public static int percentOff(Player player) {
        // Whole steps only, e.g. 23 kills give 23 / 5 = 4 steps, so 20%; 250 kills give 250%,
        // which is capped to 100.
        return Math.min(100, kills(player) / KILLS_PER_STEP * PERCENT_PER_STEP);
    }

    /** Scales a mana cost down by the discount of the running cast, if any. */
    public static int scaleMana(int amount) {
        // Outside a discounted cast the slot holds 0, so costs pass through unchanged.
        int pct = PERCENT.get()[0];
        // Integer maths rounds down, e.g. 40 at 25% gives 40 * 75 / 100 = 30 and 7 gives 5; 100%
        // makes every cost 0.
        return pct <= 0 ? amount : amount * (100 - pct) / 100;
    }

    /**
     * Runs a foreign spell cast. With a discount, the cast runs with the
     * discount active, and after a successful cast the cooldowns it started in
     * the spell book and the player's data are shortened and the kills spent.
     */
    public static boolean cast(net.minecraft.world.level.Level level, Player player, BooleanSupplier cast) {
        // The discount is switched off.
        int pct = 0;
        if (pct <= 0) return cast.getAsBoolean();
        // Everything captured here describes the state before the cast, so walk can tell which
        // stamps the cast itself wrote.
        long before = CastHooks.successfulCasts();
        long now = level.m_46467_();
        CompoundTag bookBefore = bookTag(player);
        CompoundTag playerBefore = player.getPersistentData().m_6426_();
        // The previous value is saved and restored in the finally block, so a nested cast or an
        // exception puts back the outer discount.
        int[] slot = PERCENT.get();
        int outer = slot[0];
        slot[0] = pct;
        boolean result;
        try {
            result = cast.getAsBoolean();
        } finally {
            slot[0] = outer;
        }
        // If the success counter did not move, the cast failed or did not count, so no cooldown is
        // touched and no kills are spent.
        if (CastHooks.successfulCasts() == before) return result;
        // Cooldown of the spell that was just cast.
        int refractory = ForeignSpellRegistry.getSpellCooldown(CastHooks.lastBegunSpellKey());
        var book = SpellBookSlot.get(player);
        // With no tag before the cast, the book is compared against an empty compound, so every
        // stamp in it counts as new.
        if (book.m_41782_()) {
            walk(bookBefore == null ? new CompoundTag() : bookBefore, book.m_41783_(),
                    now, refractory, pct, false, false);
        }
        walk(playerBefore, player.getPersistentData(), now, refractory, pct, true, false);
        // Spend the kills that bought this discount.
        CompoundTag p = persisted(player);
        // Spends whole steps, e.g. 27 kills give 25%, and 25 / 5 * 5 = 25 kills are spent, leaving
        // 2.
        p.m_128405_(KILLS_TAG, kills(player) - (pct / KILLS_PER_STEP) * KILLS_PER_STEP);
        // Sent as an overlay message, not a chat line.
        player.m_5661_(Component.m_237110_("item.goldswands.aggressive_amulet.spent", pct)
                .m_130940_(ChatFormatting.RED), true);
        return result;
    }

    private static CompoundTag bookTag(Player player) {
        var book = SpellBookSlot.get(player);
        return book.m_41782_() ? book.m_41783_().m_6426_() : null;
    }

    /**
     * Recursively diff an NBT tree against a pre-cast snapshot: every
     * {@link LongTag} cooldown timestamp that is new or changed is moved
     * earlier by {@code pct}% of its remaining time (limited to the spell's
     * cooldown when that is known). Cooldowns are keys containing
     * {@code cooldown} in the player tree, and anything inside a
     * {@code SpellCooldowns} compound in the book tree.
     */
    private static void walk(CompoundTag before, CompoundTag after, long now, int refractory,
                             int pct, boolean playerData, boolean insideCooldowns) {
        for (String key : after.m_128431_()) {
            Tag value = after.m_128423_(key);
            if (value instanceof CompoundTag child) {
                // A compound that is missing from the snapshot is compared against an empty one,
                // so everything below it counts as new.
                CompoundTag old = before.m_128425_(key, 10) ? before.m_128469_(key) : new CompoundTag();
                walk(old, child, now, refractory, pct, playerData, insideCooldowns || "SpellCooldowns".equals(key));
            } else if (value instanceof LongTag stamp) {
                boolean counts = playerData
                        ? key.toLowerCase(java.util.Locale.ROOT).contains("cooldown")
                        : insideCooldowns;
                if (!counts) continue;
                long t = stamp.m_7046_();
                // A stamp whose value is unchanged since before the cast was not started by this
                // cast.
                if (before.m_128425_(key, 4) && before.m_128454_(key) == t) continue;
                // Stamped this tick: the spell's full cooldown.
                long remaining;
                if (t == now) {
                    // When the spell's cooldown is unknown (0), nothing is shortened for a stamp
                    // written this tick.
                    remaining = (long) refractory;
                } else if (t > now) {
                    // Still counting down: the remaining time, at most the spell's cooldown.
                    remaining = refractory > 0 ? Math.min(refractory, t - now) : t - now;
                } else continue;
                // Example: now 1000, stamp 1200, spell cooldown 200, pct 25: remaining 200, shift
                // 50, new stamp 1150; a shift that rounds to 0 leaves the tag untouched.
                if (remaining * pct / 100 > 0) after.m_128356_(key, t - remaining * pct / 100);
            }
        }
    }

    /** Victims that count as kills: monsters, neutral mobs and players. */
    private static boolean counts(LivingEntity victim) {
        return victim instanceof Enemy
                || victim instanceof NeutralMob
                || victim instanceof Player;
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Kills are not counted.
        event.getEntity();
    }

    /** Bosses that can drop the amulet. */
    private static boolean isBoss(Entity entity) {
        return entity instanceof IGoldsWandsBoss
                || entity instanceof WitherBoss
                || entity instanceof ElderGuardian
                || entity instanceof Warden
                || entity instanceof EnderDragon;
    }

    @SubscribeEvent
    public static void onBossDrops(LivingDropsEvent event) {
        LivingEntity boss = event.getEntity();
        // Drops are added only on the server side.
        if (boss.m_9236_().m_5776_() || !isBoss(boss)) return;
        // A uniform roll in [0, 1) below 0.01 passes, so about one boss in a hundred drops it.
        if (boss.m_217043_().m_188501_() >= BOSS_DROP_CHANCE) return;
        event.getDrops().add(new ItemEntity(boss.m_9236_(), boss.m_20185_(),
                boss.m_20186_(), boss.m_20189_(), new ItemStack(ModItems.AGGRESSIVE_AMULET.get())));
    }

    @SubscribeEvent
    public static void onDragonGone(EntityLeaveLevelEvent event) {
        // Handled apart from the drop list: this event has no drops, so the item is spawned
        // directly into the level.
        if (!(event.getEntity() instanceof EnderDragon dragon)) return;
        if (event.getLevel().m_5776_()) return;
        // Only a killed dragon can drop the amulet.
        if (dragon.m_146911_() != Entity.RemovalReason.KILLED) return;
        if (dragon.m_217043_().m_188501_() >= BOSS_DROP_CHANCE) return;
        event.getLevel().m_7967_(new ItemEntity(event.getLevel(), dragon.m_20185_(),
                dragon.m_20186_(), dragon.m_20189_(), new ItemStack(ModItems.AGGRESSIVE_AMULET.get())));
    }

}
