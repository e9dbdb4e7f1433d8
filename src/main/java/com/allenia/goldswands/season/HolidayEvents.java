/*
 * Gives players the holiday effects while the season applies in their level and takes them back
 * afterwards, doubles the food from holiday foods and cake slices, keeps beneficial effects when
 * milk is drunk, and makes mobs in two dimensions throw gifts to each other. A persistent player
 * flag, SEASON_FLAG, records who was given the spirit, so `take` runs only for flagged players.
 * That happens on their next check in a level where the holiday does not apply, or at once through
 * `endFor` when the season is switched off. Gift rounds run on level ticks, pick a nearest partner
 * with `nearestOther`, and spawn the gift with `toss`.
 */
package com.allenia.goldswands.season;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holiday season behaviour:
 * <ul>
 *   <li>players where the holiday applies get the {@code holiday_spirit} mark plus
 *       stacked Luck, Regeneration and Hero of the Village, which are taken back
 *       once the holiday no longer applies to them;</li>
 *   <li>{@code goldswands:holiday_foods} and cake slices give extra food;</li>
 *   <li>drinking milk does not remove beneficial effects;</li>
 *   <li>adult piglins in the Nether toss gold to each other, and villagers, iron
 *       golems and village ice golems in the Sky Realm toss gifts to each other.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class HolidayEvents {

    private HolidayEvents() {
    }

    /** Stacking source under which the spirit's effects are granted. */
    private static final String SPIRIT_SOURCE = "season_holiday_spirit";
    /**
     * The three effects granted alongside the spirit mark; `give` and `take` both loop over this
     * list, so an effect added here is both granted and taken back.
     */
    private static final java.util.List<net.minecraft.world.effect.MobEffect> SPIRIT_PARTS = java.util.List.of(
            MobEffects.f_19621_,
            MobEffects.f_19605_,
            MobEffects.f_19595_);

    /** Items that give extra food while the holiday applies. */
    public static final TagKey<Item> HOLIDAY_FOODS =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("goldswands", "holiday_foods"));

    /** True while milk is being drunk on this thread. */
    public static final ThreadLocal<Boolean> DRINKING_MILK = ThreadLocal.withInitial(() -> false);

    /** Ticks between gift rounds. */
    private static final int GIFT_INTERVAL = 100;
    /** Each candidate gifts with a chance of one in this many per round. */
    private static final int GIFT_ONE_IN = 12;
    /**
     * Used both to inflate the search box in `nearestOther` and, squared, as its distance limit.
     */
    private static final double GIFT_REACH = 8.0;

    // ------------------------------------------------------------------------
    // The spirit: given to players where the holiday applies, taken back from
    // flagged players where it no longer does.
    // ------------------------------------------------------------------------

    private static final String SEASON_FLAG = "GoldswandsSeasonSpirit";

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The player is checked once every 20 ticks, and only on the server at the end of the
        // tick.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0) {
            return;
        }
        // Ask about the player's own level, not the global flag.
        if (SeasonState.holidayAppliesIn(player.m_9236_())) {
            // This runs on every check while the holiday applies, so `give` must be cheap to
            // repeat.
            give(player);
        } else if (player.getPersistentData().m_128471_(SEASON_FLAG)) {
            // The flag lives in persistent data, so a player who logged out with the spirit still
            // loses it on a later check after the season has ended.
            take(player);
        }
    }

    /** Whether the player's spirit mark is the season's infinite one. */
    private static boolean seasonSpirit(ServerPlayer player) {
        // Returns true only for a mark whose instance reports true from m_267577_, as the one
        // `give` creates with duration -1 does.
        MobEffectInstance s = player.m_21124_(ModEffects.HOLIDAY_SPIRIT.get());
        return s != null && s.m_267577_();
    }

    private static void give(ServerPlayer player) {
        // The flag is set before anything else so that `take` will later clean up even if granting
        // fails part way.
        player.getPersistentData().m_128379_(SEASON_FLAG, true);
        if (!player.m_21023_(ModEffects.HOLIDAY_SPIRIT.get())) {
            // The mark is added only when missing, so re-running every second does not replace an
            // existing instance.
            player.m_7292_(new MobEffectInstance(
                    ModEffects.HOLIDAY_SPIRIT.get(), -1, 0, true, false, true));
        }
        for (var e : SPIRIT_PARTS) {
            // Parts the player already has are only re-granted every 200 ticks.
            if (player.m_21023_(e) && player.f_19797_ % 200 != 0) {
                continue;
            }
            // Parts go through ModEffectStacking under SPIRIT_SOURCE rather than being added
            // directly, so that `take` can revoke exactly this source.
            ModEffectStacking.grant(player, SPIRIT_SOURCE,
                    new MobEffectInstance(e, -1, 0, true, false, false));
        }
    }

    private static void take(ServerPlayer player) {
        player.getPersistentData().m_128473_(SEASON_FLAG);
        // Only the season's infinite mark is removed, so a holiday_spirit instance with any other
        // duration is left alone.
        if (seasonSpirit(player)) {
            player.m_21195_(ModEffects.HOLIDAY_SPIRIT.get());
        }
        for (var e : SPIRIT_PARTS) {
            // Each part is granted under SPIRIT_SOURCE right before being revoked, so every part
            // goes through the same grant-then-revoke pair whatever the player held before.
            ModEffectStacking.grant(player, SPIRIT_SOURCE,
                    new MobEffectInstance(e, -1, 0, true, false, false));
            ModEffectStacking.revoke(player, SPIRIT_SOURCE, e);
        }
    }

    /** Takes the spirit back from every online player flagged as having it. */
    static void endFor(net.minecraft.server.MinecraftServer server) {
        // Called from SeasonState.setHoliday when the season is switched off; offline flagged
        // players are handled later by `onPlayerTick`.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.getPersistentData().m_128471_(SEASON_FLAG)) {
                take(p);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Holiday foods: eating one while the holiday applies feeds a second time
    // ------------------------------------------------------------------------

    @SubscribeEvent
    public static void onFinishEating(LivingEntityUseItemEvent.Finish event) {
        // Runs only on the server side, where the holiday check uses the server flag.
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
        }
        if (!SeasonState.holidayAppliesIn(player.m_9236_())) {
            return;
        }
        ItemStack eaten = event.getItem();
        if (!eaten.m_204117_(HOLIDAY_FOODS)) {
            return;
        }

        // Items in the tag that have no food properties give nothing extra.
        FoodProperties food = eaten.getFoodProperties(player);
        if (food == null) {
            return;
        }
        // Adds the food's own two values a second time, on top of what eating already gave.
        player.m_36324_().m_38707_(food.m_38744_(), food.m_38745_());
    }

    /** Extra food for a cake slice eaten while the holiday applies. */
    public static void cakeSlice(Player player) {
        // Public hook with no event of its own; the caller decides when a slice was eaten.
        if (player.m_9236_().m_5776_() || !SeasonState.holidayAppliesIn(player.m_9236_())) {
            return;
        }
        // Fixed values rather than the cake's food properties: 2 food and 0.1 saturation per
        // slice.
        player.m_36324_().m_38707_(2, 0.1F);
    }

    // ------------------------------------------------------------------------
    // Milk keeps beneficial effects while the holiday applies
    // ------------------------------------------------------------------------

    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        // The flag is set by milk-drinking code elsewhere; without it, ordinary effect removals
        // are never touched.
        if (!DRINKING_MILK.get()) {
            return;
        }
        if (event.getEffectInstance() == null) {
            return;
        }
        LivingEntity e = event.getEntity();
        if (!SeasonState.holidayAppliesIn(e.m_9236_())) {
            return;
        }
        // Only effects reporting true from m_19486_ are kept; the others are still removed by the
        // milk.
        if (event.getEffectInstance().m_19544_().m_19486_()) {
            event.setCanceled(true);
        }
    }

    // ------------------------------------------------------------------------
    // Gift-giving between mobs in the Nether and the Sky Realm
    // ------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Gift rounds run on the server only, once per level tick at its end.
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // Uses the global flag, not `holidayAppliesIn`, since only the two dimensions below are
        // ever handled; with GIFT_INTERVAL 100 a round runs when the level's game time is a
        // multiple of 100.
        if (!SeasonState.holiday() || level.m_46467_() % GIFT_INTERVAL != 0) {
            return;
        }

        // The dimension is chosen by level key, so gifts only happen in the Nether branch or the
        // Sky Realm branch and nowhere else.
        if (level.m_46472_() == Level.f_46429_) {
            for (Piglin p : level.m_143280_(EntityTypeTest.m_156916_(Piglin.class),
                    a -> a.m_6084_() && !a.m_6162_())) {
                // Each candidate gifts with chance 1/12 per round, so a single adult piglin gifts
                // about once every 1200 ticks on average.
                if (level.f_46441_.m_188503_(GIFT_ONE_IN) != 0) {
                    continue;
                }
                // Adult piglins only give to other adult piglins.
                Mob to = nearestOther(level, p, m -> m instanceof Piglin pig && !pig.m_6162_());
                if (to != null) {
                    // One in four gifts is the first item, otherwise the second.
                    toss(level, p, to, new ItemStack(level.f_46441_.m_188503_(4) == 0 ? Items.f_42417_ : Items.f_42587_));
                }
            }
        } else if (level.m_46472_() == com.allenia.goldswands.worldgen.ModDimensions.SKY_REALM) {
            // The same `skyGifter` filter picks both the givers and the receivers.
            for (Mob m : level.m_143280_(EntityTypeTest.m_156916_(Mob.class), HolidayEvents::skyGifter)) {
                if (level.f_46441_.m_188503_(GIFT_ONE_IN) != 0) {
                    continue;
                }
                Mob to = nearestOther(level, m, HolidayEvents::skyGifter);
                if (to == null) {
                    continue;
                }
                // Only iron golems get an arm pose; the gift is thrown the same way for every
                // giver.
                if (m instanceof IronGolem golem) {
                    // The golem holds out its arm as it hands over the gift.
                    golem.m_28885_(true);
                }
                toss(level, m, to, skyGift(m, level.f_46441_));
            }
        }
    }

    private static boolean skyGifter(Mob m) {
        // Villagers must be adults, while iron golems and village ice golems count at any age;
        // dead mobs never take part.
        return m.m_6084_()
                && ((m instanceof Villager v && !v.m_6162_()) || m instanceof IronGolem
                        || com.allenia.goldswands.entity.SkyVillageIceGolems.isVillageGolem(m));
    }

    private static ItemStack skyGift(Mob from, RandomSource r) {
        // Iron golems give iron, village ice golems give ice, villagers pick from
        // a small list.
        if (from instanceof IronGolem) {
            // The iron golem's item is also one of the villager gifts.
            return new ItemStack(Items.f_41940_);
        }
        if (com.allenia.goldswands.entity.SkyVillageIceGolems.isVillageGolem(from)) {
            Item[] ice = {Items.f_42452_, Items.f_41980_, Items.f_42201_, Items.f_41981_};
            // Each item is picked with equal chance, 1/4 for ice golems and 1/7 from the villager
            // list.
            return new ItemStack(ice[r.m_188503_(ice.length)]);
        }
        Item[] gifts = {Items.f_42572_, Items.f_42406_, Items.f_42502_, Items.f_42616_,
                Items.f_42780_, Items.f_41940_, Items.f_42677_};
        return new ItemStack(gifts[r.m_188503_(gifts.length)]);
    }

    private static Mob nearestOther(ServerLevel level, Mob from, java.util.function.Predicate<Mob> ok) {
        Mob best = null;
        // Starts at 8 squared, which matches GIFT_REACH, so a mob in a corner of the inflated box
        // but further than that value is rejected; ties keep the first mob found.
        double bestD = 8.0 * 8.0;
        for (Mob m : level.m_6443_(Mob.class,
                from.m_20191_().m_82400_(GIFT_REACH), a -> a != from && ok.test(a))) {
            double d = m.m_20280_(from);
            if (d < bestD) {
                bestD = d;
                best = m;
            }
        }
        return best;
    }

    private static void toss(ServerLevel level, Mob from, Mob to, ItemStack gift) {
        // The gift starts 0.3 below the giver's eye position.
        Vec3 start = from.m_146892_().m_82520_(0, -0.3, 0);
        // Aims at the receiver's mid-height: its position raised by half its height, minus the
        // start.
        Vec3 delta = to.m_20182_().m_82520_(0, to.m_20206_() * 0.5, 0).m_82546_(start);
        ItemEntity item = new ItemEntity(level, start.f_82479_, start.f_82480_, start.f_82481_, gift);
        // Covers one twentieth of the gap per tick with an extra 0.3 upward for an arc, so for a
        // receiver 4 blocks away horizontally the sideways speed is 0.2.
        item.m_20334_(delta.f_82479_ / 20.0, delta.f_82480_ / 20.0 + 0.3, delta.f_82481_ / 20.0);
        item.m_32062_();
        // The lifespan is set from the item's current age plus 25, so the gift disappears shortly
        // after landing if nobody picks it up.
        item.lifespan = item.m_32059_() + 25; // ~1.25 s left before it despawns
        level.m_7967_(item);
        // The giver turns its eyes to the receiver's eyes as it throws; the sound plays at the
        // giver and the particles appear above the receiver's head.
        from.m_7618_(EntityAnchorArgument.Anchor.EYES, to.m_146892_());
        level.m_5594_(null, from.m_20183_(), SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.6f, 0.8f);
        level.m_8767_(ParticleTypes.f_123750_,
                to.m_20185_(), to.m_20186_() + to.m_20206_() + 0.3, to.m_20189_(), 3, 0.3, 0.2, 0.3, 0.0);
    }
}
