/*
 * This code hatches dragon eggs in two ways. Right-clicking an egg block with dragon bonemeal adds
 * one feeding to a per-level count in Data; at FEEDS_TO_HATCH the block is cracked and the kind
 * chosen by kindAt hatches a tame dragon, and advancements are awarded. onManaBurstHit instead
 * needs CRYSTALS_NEEDED living end crystals within CRYSTAL_RANGE; it removes them, drops any feed
 * count and hatches a boss. isBeingHatched reports either state, and both paths refuse spots where
 * no kind matches.
 */
package com.allenia.goldswands.dragons;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Hatching of dragon eggs, either by feeding them dragon bonemeal or by a
 * mana burst at an egg ringed by end crystals.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DragonHatching {

    private DragonHatching() {
    }

    /** Dragon kinds, checked in order against an egg's surroundings. */
    public static final List<DragonKind> KINDS = new ArrayList<>(List.of(
            new WaterDragonKind(), new LightningDragonKind(),
            new SculkDragonKind(), new SoulDragonKind(),
            new FireDragonKind(), new EnderDragonKind(),
            new EarthDragonKind()));

    /** Feedings needed before the egg hatches. */
    public static final int FEEDS_TO_HATCH = 64;

    /** Feed progress per egg, keyed by packed BlockPos. */
    public static final class Data extends SavedData {

        private static final String NAME = "goldswands_dragon_eggs";

        /**
         * A key exists only while an egg has at least one feeding and has not yet hatched.
         */
        final Map<Long, Integer> fed = new HashMap<>();

        static Data get(ServerLevel level) {
            // The data is stored per level, so each dimension keeps its own feed counts.
            return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
        }

        static Data load(CompoundTag tag) {
            Data d = new Data();
            CompoundTag f = tag.m_128469_("Fed");
            // Keys were written as decimal strings of the packed position, so parseLong reverses
            // them; a non-numeric key would throw NumberFormatException.
            for (String k : f.m_128431_()) {
                d.fed.put(Long.parseLong(k), f.m_128451_(k));
            }
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            CompoundTag f = new CompoundTag();
            this.fed.forEach((k, v) -> f.m_128405_(Long.toString(k), v));
            tag.m_128365_("Fed", f);
            return tag;
        }
    }

    /**
     * KINDS is walked in order and the first match wins, so a spot accepted by several kinds gets
     * the earlier one; null means the spot is the wrong place.
     */
    @Nullable
    public static DragonKind kindAt(ServerLevel level, BlockPos egg) {
        for (DragonKind k : KINDS) {
            if (k.environmentMatches(level, egg)) {
                return k;
            }
        }
        return null;
    }

    /** Whether the egg is being fed, or is ringed by enough end crystals in a matching place. */
    public static boolean isBeingHatched(ServerLevel level, BlockPos pos) {
        // A pending feed count alone counts as hatching, with or without crystals or a matching
        // kind.
        if (Data.get(level).fed.containsKey(pos.m_121878_())) {
            return true;
        }
        // Otherwise, at least 4 living crystals must lie within 8 blocks of the egg's box; kindAt
        // runs only if that count is met.
        return level.m_6443_(EndCrystal.class,
                new AABB(pos).m_82400_(CRYSTAL_RANGE), Entity::m_6084_).size() >= CRYSTALS_NEEDED
                && kindAt(level, pos) != null;
    }

    /** End crystals needed near an egg for a boss hatch. */
    private static final double CRYSTAL_RANGE = 8.0D;
    private static final int CRYSTALS_NEEDED = 4;

    /** Right-click an egg with dragon bonemeal to feed it. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // A main-hand click without bonemeal is swallowed while the offhand
        // holds bonemeal, so the egg is not triggered.

        ItemStack held = event.getItemStack();
        // Clicks on other blocks return untouched, so other handlers still see them.
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50260_)) {
            return;
        }
        if (!held.m_150930_(ModItems.DRAGON_BONEMEAL.get())) {
            // Otherwise the click is not cancelled and proceeds normally.
            if (event.getHand() == InteractionHand.MAIN_HAND
                    && event.getEntity().m_21206_().m_150930_(ModItems.DRAGON_BONEMEAL.get())) {
                event.setCanceled(true);
            }
            return;
        }
        //containment: vanilla's egg teleport would move the egg out of our care
        event.setCanceled(true);
        // These steps run before the side check, so both client and server suppress the default
        // use of block and item.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setUseBlock(Event.Result.DENY);
        event.setUseItem(Event.Result.DENY);

        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ServerPlayer player)) {
            //client side: the server handles the rest
            return;
        }
        BlockPos pos = event.getPos();
        DragonKind kind = kindAt(level, pos);
        // In a wrong place no bonemeal is used and no feeding is counted.
        if (kind == null) {
            player.m_5661_(Component.m_237115_("goldswands.dragon_egg.wrong_place")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // One bonemeal is used unless the player's m_150110_().f_35937_ flag is set.
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        Data data = Data.get(level);
        // merge starts a new egg at 1, and the count is marked dirty at once.
        int fed = data.fed.merge(pos.m_121878_(), 1, Integer::sum);
        data.m_77762_();

        // The sound pitch after these particles runs from 0.7 up to 1.3: 1 feed gives about 0.709,
        // 32 gives 1.0 and 64 gives 1.3.
        level.m_8767_(ParticleTypes.f_123748_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5, 6, 0.3, 0.3, 0.3, 0.0);
        //pitch rises with feeding progress
        level.m_5594_(null, pos, SoundEvents.f_144074_, SoundSource.BLOCKS,
                1.0F, 0.7F + fed / (float) FEEDS_TO_HATCH * 0.6F);
        player.m_5661_(Component.m_237110_(
                "goldswands.dragon_egg.fed", fed, FEEDS_TO_HATCH)
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);

        // Counts below 64 stop here, so the 64th feeding hatches the egg.
        if (fed < FEEDS_TO_HATCH) {
            return;
        }
        // The count is removed first, so a later egg placed at the same spot starts from zero.
        data.fed.remove(pos.m_121878_());
        crack(level, pos);
        kind.hatchTame(level, pos, player);
        ModAdvancements.award(player, "hatchling", "done");
        //remember which kinds this player has hatched
        CompoundTag pd = player.getPersistentData();
        // Hatched kind ids are kept as one comma-joined string in the player's persistent data.
        String kinds = pd.m_128461_("GoldswandsHatchedKinds");
        // Wrapping both sides in commas makes the match whole-id: for "fire,water", ",fire,water,"
        // contains ",fire,", but an id that is only a prefix of a stored id does not match.
        if (!("," + kinds + ",").contains("," + kind.id() + ",")) {
            kinds = kinds.isEmpty() ? kind.id() : kinds + "," + kind.id();
            pd.m_128359_("GoldswandsHatchedKinds", kinds);
        }
        // full_clutch needs every id now in KINDS and is checked on every tame hatch, so one
        // missing id among the seven withholds it.
        boolean all = true;
        for (DragonKind k : KINDS) {
            if (!("," + kinds + ",").contains("," + k.id() + ",")) {
                all = false;
                break;
            }
        }
        if (all) {
            ModAdvancements.award(player, "full_clutch", "done");
        }
    }

    /**
     * Hatches a boss from an egg ringed by enough end crystals, consuming the
     * crystals. Returns whether the egg hatched.
     */
    public static boolean onManaBurstHit(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!level.m_8055_(pos).m_60713_(Blocks.f_50260_)) {
            return false;
        }
        List<EndCrystal> crystals = level.m_6443_(
                EndCrystal.class,
                new AABB(pos).m_82400_(CRYSTAL_RANGE), Entity::m_6084_);
        // With too few crystals, the player gets no message and nothing is used.
        if (crystals.size() < CRYSTALS_NEEDED) {
            return false;
        }
        DragonKind kind = kindAt(level, pos);
        // A wrong place leaves the crystals in place.
        if (kind == null) {
            player.m_5661_(Component.m_237115_("goldswands.dragon_egg.wrong_place")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        // Every living crystal in range is removed, even when more than four are present.
        for (EndCrystal c : crystals) {
            level.m_8767_(ParticleTypes.f_123813_,
                    c.m_20185_(), c.m_20186_() + 1.0, c.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            c.m_146870_();
        }
        level.m_5594_(null, pos, SoundEvents.f_11894_, SoundSource.HOSTILE, 4.0F, 0.8F);
        Data data = Data.get(level);
        // Pending feed progress is dropped, so the spot no longer counts as fed.
        if (data.fed.remove(pos.m_121878_()) != null) {
            data.m_77762_();
        }
        crack(level, pos);
        // The egg block is already gone when hatchBoss runs, as it is for hatchTame.
        kind.hatchBoss(level, pos, player);
        return true;
    }

    /** Removes the egg block with particles and a sound. */
    private static void crack(ServerLevel level, BlockPos pos) {
        // The block is removed before the effects, and callers hatch the dragon only after crack
        // returns.
        level.m_7471_(pos, false);
        level.m_8767_(ParticleTypes.f_123799_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 60, 0.6, 0.6, 0.6, 0.02);
        level.m_8767_(ParticleTypes.f_123789_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 40, 0.5, 0.5, 0.5, 0.1);
        level.m_5594_(null, pos, SoundEvents.f_12535_, SoundSource.BLOCKS, 2.0F, 0.5F);
    }

    /** A kind of dragon: where its egg must lie and how it hatches. */
    public interface DragonKind {
        /**
         * Ids are saved in player data and matched between commas, so the match assumes ids
         * contain no commas.
         */
        String id();

        /**
         * Called for each kind in KINDS order until one returns true.
         */
        boolean environmentMatches(ServerLevel level, BlockPos eggPos);

        /** Hatches a tame dragon for the player. */
        void hatchTame(ServerLevel level, BlockPos eggPos, ServerPlayer by);

        /** Hatches a boss dragon. */
        void hatchBoss(ServerLevel level, BlockPos eggPos, ServerPlayer by);
    }

}
