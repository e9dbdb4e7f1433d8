/*
 * Holds every bounty and each player's mailbox of reward items for the whole server, saved in one
 * record under NAME. Bounties live in a list, each given an id from a counter that only grows.
 * Each Bounty writes itself to and reads itself from its own compound tag, and the outer save and
 * load wrap those tags in a list next to the mailboxes. Changes made through add, remove and mail
 * flag the record for saving. Changes made by hand to a bounty's fields or to a mailbox list must
 * flag it themselves.
 */
package com.allenia.goldswands.bounty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/** Per-server store for bounties and per-player parcel mailboxes. */
public final class BountyData extends SavedData {
    private static final String NAME = "goldswands_bounties";

    public enum Type {
        /**
         * Goal = be the killing blow (or credited for one) on the target.
         */
        KILL_PLAYER("Kill"),
        /** Goal = damage the target at least once. */
        HIT_PLAYER("Hit"),
        /**
         * Goal = be the first player within 8 blocks of the target in the same dimension.
         */
        FIND_PLAYER("Find"),
        /**
         * Goal = {@link Bounty#count} kills of {@link Bounty#objectId} (entity type id).
         */
        KILL_MOBS("Hunt"),
        /**
         * Goal = hand over {@link Bounty#count} of item {@link Bounty#objectId}.
         */
        DELIVER_ITEM("Deliver"),
        /**
         * Goal = reach a place, matched by {@link Bounty#kind}:
         *
         * <pre>
         * biome      standing in biome {@link Bounty#objectId}
         * structure  standing inside structure {@link Bounty#objectId}
         * base       within 24 blocks of {@link Bounty#pos} in {@link Bounty#dimension}
         * other      within 4 blocks of {@link Bounty#pos} in {@link Bounty#dimension}
         * </pre>
         */
        FIND_LOCATION("Find location");

        /**
         * The short name shown for the type, which may differ from the constant's own name.
         */
        public final String label;

        Type(String label) {
            this.label = label;
        }

        /**
         * These are the three types that use target and targetName, and not objectId or pos.
         */
        public boolean targetsPlayer() {
            return this == KILL_PLAYER || this == HIT_PLAYER || this == FIND_PLAYER;
        }
    }

    public static final class Bounty {
        public int id;
        public Type type;
        /** Null = NPC bounty, not tied to a player. */
        @Nullable
        public UUID poster;
        /** Display name of the poster. */
        public String posterName = "";
        @Nullable
        public UUID target;
        public String targetName = "";
        /** Entity type id (KILL_MOBS), item id (DELIVER_ITEM) or biome/structure id (FIND_LOCATION). */
        public String objectId = "";
        /**
         * The number of kills needed for KILL_MOBS, or the number of items for DELIVER_ITEM.
         */
        public int count;
        /**
         * Compared as text with the level's dimension id when checking a position-based
         * FIND_LOCATION goal.
         */
        public String dimension = "";
        /** FIND_LOCATION's label: {@code biome}, {@code structure}, or {@code base}. */
        public String kind = "";
        /**
         * Target position for FIND_LOCATION.
         */
        public BlockPos pos = BlockPos.f_121853_;
        /** Reward: this much coin, plus the item below. */
        public long rewardCents;
        public ItemStack rewardItem = ItemStack.f_41583_;
        /**
         * A plain long written and read unchanged, and never read by the shown code.
         */
        public long created;
        /** KILL_MOBS only: kills counted per player. */
        public final Map<UUID, Integer> progress = new HashMap<>();
        /**
         * Players who accepted this bounty.
         */
        public final Set<UUID> accepted = new HashSet<>();

        public boolean isNpc() {
            return poster == null;
        }

        /**
         * Poster, Target and an empty RewardItem are left out rather than written as blanks, so
         * load leaves them as null or empty.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128405_("Id", id);
            t.m_128359_("Type", type.name());
            if (poster != null)
                t.m_128362_("Poster", poster);
            t.m_128359_("PosterName", posterName);
            if (target != null)
                t.m_128362_("Target", target);
            t.m_128359_("TargetName", targetName);
            t.m_128359_("Object", objectId);
            t.m_128405_("Count", count);
            t.m_128359_("Dim", dimension);
            t.m_128359_("Kind", kind);
            t.m_128356_("Pos", pos.m_121878_());
            t.m_128356_("RewardCents", rewardCents);
            if (!rewardItem.m_41619_())
                t.m_128365_("RewardItem", rewardItem.m_41739_(new CompoundTag()));
            t.m_128356_("Created", created);
            ListTag prog = new ListTag();
            // Each player's kill count becomes one small tag, with the UUID under "U" and the
            // count under "N".
            progress.forEach((uuid, count) -> {
                CompoundTag p = new CompoundTag();
                p.m_128362_("U", uuid);
                p.m_128405_("N", count);
                prog.add(p);
            });
            t.m_128365_("Progress", prog);
            ListTag acc = new ListTag();
            for (UUID u : accepted) {
                CompoundTag a = new CompoundTag();
                a.m_128362_("U", u);
                acc.add(a);
            }
            t.m_128365_("Accepted", acc);
            return t;
        }

        /**
         * Type.valueOf throws on a name it does not know, so renaming a Type constant breaks
         * loading of saved bounties of that type.
         */
        static Bounty load(CompoundTag t) {
            Bounty b = new Bounty();
            b.id = t.m_128451_("Id");
            b.type = Type.valueOf(t.m_128461_("Type"));
            // A missing Poster key leaves poster null, so the bounty loads back as an NPC bounty.
            if (t.m_128403_("Poster"))
                b.poster = t.m_128342_("Poster");
            b.posterName = t.m_128461_("PosterName");
            if (t.m_128403_("Target"))
                b.target = t.m_128342_("Target");
            b.targetName = t.m_128461_("TargetName");
            b.objectId = t.m_128461_("Object");
            b.count = t.m_128451_("Count");
            b.dimension = t.m_128461_("Dim");
            b.kind = t.m_128461_("Kind");
            // pos is stored packed into one long and unpacked here.
            b.pos = BlockPos.m_122022_(t.m_128454_("Pos"));
            b.rewardCents = t.m_128454_("RewardCents");
            if (t.m_128441_("RewardItem"))
                b.rewardItem = ItemStack.m_41712_(t.m_128469_("RewardItem"));
            b.created = t.m_128454_("Created");
            // Elements are cast to CompoundTag, matching the shape save writes.
            for (Tag e : t.m_128437_("Progress", 10)) {
                CompoundTag p = (CompoundTag) e;
                b.progress.put(p.m_128342_("U"), p.m_128451_("N"));
            }
            for (Tag e : t.m_128437_("Accepted", 10))
                b.accepted.add(((CompoundTag) e).m_128342_("U"));
            return b;
        }
    }

    /**
     * The order of bounties is the order they were added or loaded in, and byId and the event
     * handlers scan it in that order.
     */
    private final List<Bounty> bounties = new ArrayList<>();
    private final Map<UUID, List<ItemStack>> mailbox = new HashMap<>();
    private int nextId = 1;

    public static BountyData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(BountyData::load,
                BountyData::new, NAME);
    }

    public List<Bounty> all() {
        return bounties;
    }

    public void add(Bounty b) {
        // Any id already on b is replaced. Ids are never reused, since nextId only grows and
        // remove leaves it alone.
        b.id = nextId++;
        bounties.add(b);
        m_77762_();
    }

    public void remove(Bounty b) {
        if (bounties.remove(b))
            m_77762_();
    }

    @Nullable
    public Bounty byId(int id) {
        for (Bounty b : bounties)
            if (b.id == id)
                return b;
        return null;
    }

    public long npcCount() {
        // Counts bounties with no poster.
        return bounties.stream().filter(Bounty::isNpc).count();
    }

    /**
     * An unknown player gets an empty list that is stored but not flagged for saving. Empty lists
     * are dropped when saving anyway.
     */
    public List<ItemStack> mailbox(UUID player) {
        return mailbox.computeIfAbsent(player, key -> new ArrayList<>());
    }

    public void mail(UUID player, ItemStack stack) {
        // Empty stacks are dropped, so a mailbox never holds an empty stack added through this
        // method.
        if (stack.m_41619_())
            return;
        mailbox(player).add(stack);
        m_77762_();
    }

    static BountyData load(CompoundTag tag) {
        BountyData d = new BountyData();
        // A missing or zero NextId still starts the counter at 1, so the first id is never 0.
        d.nextId = Math.max(1, tag.m_128451_("NextId"));
        for (Tag e : tag.m_128437_("Bounties", 10))
            d.bounties.add(Bounty.load((CompoundTag) e));
        for (Tag e : tag.m_128437_("Mailbox", 10)) {
            CompoundTag m = (CompoundTag) e;
            List<ItemStack> items = new ArrayList<>();
            for (Tag i : m.m_128437_("Items", 10))
                items.add(ItemStack.m_41712_((CompoundTag) i));
            // A later entry with the same Owner would replace an earlier one.
            d.mailbox.put(m.m_128342_("Owner"), items);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("NextId", nextId);
        ListTag list = new ListTag();
        for (Bounty b : bounties)
            list.add(b.save());
        tag.m_128365_("Bounties", list);
        ListTag mail = new ListTag();
        mailbox.forEach((owner, items) -> {
            // Players with empty mailboxes are not written, so load only ever sees owners that
            // have items.
            if (items.isEmpty())
                return;
            CompoundTag m = new CompoundTag();
            m.m_128362_("Owner", owner);
            ListTag it = new ListTag();
            for (ItemStack s : items) it.add(s.m_41739_(new CompoundTag()));
            m.m_128365_("Items", it);
            mail.add(m);
        });
        tag.m_128365_("Mailbox", mail);
        return tag;
    }
}
