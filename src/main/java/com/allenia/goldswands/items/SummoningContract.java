/*
 * Stores a captured mob as a contract on an item stack. bind writes one compound under the root
 * key holding the entity type id, a fresh contract id, the owner, a zeroed death counter and an
 * NBT snapshot of the mob; later calls read or update single fields of that compound. Writers go
 * through root, which creates the compound on demand, while readers go through readRoot and return
 * defaults or null when it is absent, so reading never adds tags to a stack. describeSnapshot and
 * the name helpers turn the snapshot into tooltip text, and the health and equipment getters
 * expose parts of it directly.
 */
package com.allenia.goldswands.items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Summoning Contract helpers.
 *
 * <p>The bound mob is stored as a snapshot of its entity NBT under {@code EntityData}.
 *
 * <h3>Secondary trigger</h3>
 * <p>{@link SummonTrigger} values are stored by {@link SummonTrigger#id()}.
 *
 * <p>NBT type ids used below: 8 = string, 9 = list, 10 = compound.
 */
public final class SummoningContract {

    /**
     * Key of the compound on the stack's tag that holds all contract data; the other keys below
     * live inside that compound, not on the stack tag itself.
     */
    public static final String TAG_ROOT       = "GoldswandsContract";
    private static final String TAG_ENTITY_TYPE  = "EntityType";
    private static final String TAG_ENTITY_DATA  = "EntityData";
    private static final String TAG_CONTRACT_ID  = "ContractId";
    private static final String TAG_OWNER        = "Owner";
    private static final String TAG_OWNER_DEATHS = "OwnerDeaths";
    private static final String TAG_COOLDOWN_END = "CooldownEnd";
    private static final String TAG_SUMMONED     = "SummonedEntity";
    private static final String TAG_TRIGGER      = "SecondaryTrigger";
    private static final String TAG_LOW_HEALTH_PCT = "LowHealthPercent";
    private static final String TAG_STORED_AT = "StoredAt";

    /** Default low-health threshold percentage. */
    public static final int DEFAULT_LOW_HEALTH_PERCENT = 50;
    /**
     * Bounds used by clampLowHealthPercent on both read and write, so a threshold always comes
     * back between 5 and 95 inclusive.
     */
    public static final int MIN_LOW_HEALTH_PERCENT = 5;
    public static final int MAX_LOW_HEALTH_PERCENT = 95;

    /**
     * Key inside the snapshot's EntityData holding the Battle Mage spell, stored as an item id.
     */
    private static final String MAGE_SPELL_KEY_TAG = "MageSpellKey";

    private SummoningContract() {}

    /**
     * True when the stack tag holds either the root compound or a compound under the
     * player-contract key; the getters here read only the root compound, so a stack with just the
     * second key passes this check but gets defaults and nulls from them.
     */
    public static boolean hasContract(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null
                && (tag.m_128425_(TAG_ROOT, 10)
                    || tag.m_128425_("GoldswandsPlayerContract", 10));
    }

    /**
     * Used by every writer: returns the root compound, creating it first if it is missing, so
     * setters work on a blank stack.
     */
    private static CompoundTag root(ItemStack stack) {
        return stack.m_41698_(TAG_ROOT);
    }

    /**
     * Used by every reader: returns null instead of creating anything, so queries on an unbound
     * stack leave its tag unchanged.
     */
    @Nullable
    private static CompoundTag readRoot(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        return (t != null && t.m_128425_(TAG_ROOT, 10)) ? t.m_128469_(TAG_ROOT) : null;
    }

    /**
     * Removes only the root compound; a player-contract compound and other stack tags stay in
     * place.
     */
    public static void clearContract(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        if (t != null) t.m_128473_(TAG_ROOT);
    }

    /** Bind a freshly captured mob entity to a contract. */
    public static void bind(ItemStack stack, Entity entity, UUID owner) {
        // Rebinding an already bound stack reuses the same compound: a new contract id replaces
        // the old one, the death count restarts at 0, and any cooldown and summoned-entity link
        // are dropped, while the trigger, low-health and stored-at values are kept.
        CompoundTag root = root(stack);
        ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // An unregistered type is stored as an empty string rather than skipped, so the key is
        // always present after binding.
        root.m_128359_(TAG_ENTITY_TYPE, rl == null ? "" : rl.toString());
        root.m_128362_(TAG_CONTRACT_ID, UUID.randomUUID());
        root.m_128362_(TAG_OWNER, owner);
        root.m_128405_(TAG_OWNER_DEATHS, 0);
        root.m_128473_(TAG_COOLDOWN_END);
        root.m_128473_(TAG_SUMMONED);
        updateSnapshot(stack, entity);
    }

    /** Refresh the stored snapshot of the bound entity. */
    public static void updateSnapshot(ItemStack stack, Entity entity) {
        CompoundTag root = root(stack);
        // Starts from a new compound each time, so fields absent from the entity's current save
        // data do not linger from an earlier snapshot.
        CompoundTag snap = new CompoundTag();
        entity.m_20240_(snap);
        // Strip the world-bound identifiers from the snapshot.
        snap.m_128473_("UUID");
        snap.m_128473_("Pos");
        snap.m_128473_("Motion");
        snap.m_128473_("Brain");
        snap.m_128473_("Leash");
        // Replaces the whole snapshot; getEntityData, getStoredHealth, describeSnapshot and
        // getEquipmentList all read from this compound.
        root.m_128365_(TAG_ENTITY_DATA, snap);
    }

    @Nullable
    public static EntityType<?> getEntityType(ItemStack stack) {
        CompoundTag root = readRoot(stack);
        if (root == null) return null;
        ResourceLocation rl = ResourceLocation.m_135820_(root.m_128461_(TAG_ENTITY_TYPE));
        return rl == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(rl);
    }

    @Nullable
    public static CompoundTag getEntityData(ItemStack stack) {
        CompoundTag root = readRoot(stack);
        // Type 10 check: a snapshot key holding any other tag type is treated as no snapshot.
        return (root != null && root.m_128425_(TAG_ENTITY_DATA, 10))
                ? root.m_128469_(TAG_ENTITY_DATA) : null;
    }

    @Nullable
    public static UUID getContractId(ItemStack stack) {
        CompoundTag root = readRoot(stack);
        return (root != null && root.m_128403_(TAG_CONTRACT_ID)) ? root.m_128342_(TAG_CONTRACT_ID) : null;
    }

    @Nullable
    public static UUID getOwner(ItemStack stack) {
        CompoundTag root = readRoot(stack);
        return (root != null && root.m_128403_(TAG_OWNER)) ? root.m_128342_(TAG_OWNER) : null;
    }

    public static int getOwnerCausedDeaths(ItemStack stack) {
        CompoundTag root = readRoot(stack);
        // An absent counter and an unbound stack both read as 0.
        return root == null ? 0 : root.m_128451_(TAG_OWNER_DEATHS);
    }

    public static void incrementOwnerCausedDeaths(ItemStack stack) {
        CompoundTag root = root(stack);
        // Reads and rewrites the counter in one step, e.g. 2 becomes 3; on a stack with no root
        // compound this creates one and stores 1.
        root.m_128405_(TAG_OWNER_DEATHS, root.m_128451_(TAG_OWNER_DEATHS) + 1);
    }

    /**
     * Game-time tick at which the contract was last stored. 0 means never.
     */
    public static long getStoredAt(ItemStack stack) {
        CompoundTag root = readRoot(stack);
        // Returns 0 both for an unbound stack and for one whose time was cleared, matching the
        // never case.
        return root == null ? 0L : root.m_128454_(TAG_STORED_AT);
    }

    public static void setStoredAt(ItemStack stack, long gameTime) {
        root(stack).m_128356_(TAG_STORED_AT, gameTime);
    }

    public static void clearStoredAt(ItemStack stack) {
        // Uses readRoot so clearing an unbound stack does nothing instead of creating an empty
        // root compound.
        CompoundTag root = readRoot(stack);
        if (root != null) root.m_128473_(TAG_STORED_AT);
    }

    /** Stored cooldown marker (raw). */
    public static long getCooldownEnd(ItemStack stack) {
        CompoundTag root = readRoot(stack);
        // Returned as stored, with no comparison to the current time; 0 comes back when no
        // cooldown was set or after bind cleared it.
        return root == null ? 0L : root.m_128454_(TAG_COOLDOWN_END);
    }

    public static void setCooldownEnd(ItemStack stack, long gameTime) {
        root(stack).m_128356_(TAG_COOLDOWN_END, gameTime);
    }

    @Nullable
    public static UUID getSummonedUuid(ItemStack stack) {
        CompoundTag root = readRoot(stack);
        return (root != null && root.m_128403_(TAG_SUMMONED)) ? root.m_128342_(TAG_SUMMONED) : null;
    }

    public static void setSummonedUuid(ItemStack stack, @Nullable UUID uuid) {
        CompoundTag root = root(stack);
        // Passing null removes the entry so getSummonedUuid returns null again.
        if (uuid == null) root.m_128473_(TAG_SUMMONED);
        else root.m_128362_(TAG_SUMMONED, uuid);
    }

    /** Returns the configured secondary trigger (defaults to {@link SummonTrigger#NONE}). */
    public static String getSecondaryTrigger(ItemStack stack) {
        CompoundTag root = readRoot(stack);
        String s = root == null ? "" : root.m_128461_(TAG_TRIGGER);
        // The stored id is returned unchecked; only an empty or missing value maps to the NONE
        // trigger.
        return s.isEmpty() ? SummonTrigger.NONE.id() : s;
    }

    public static void setSecondaryTrigger(ItemStack stack, String triggerId) {
        root(stack).m_128359_(TAG_TRIGGER, triggerId);
    }

    /** Low-health threshold percentage for this contract, clamped to the valid range. */
    public static int getLowHealthPercent(ItemStack stack) {
        CompoundTag root = readRoot(stack);
        // A missing key yields the default 50; it is checked first because a plain read would give
        // 0, which clamping would turn into 5.
        if (root == null || !root.m_128441_(TAG_LOW_HEALTH_PCT)) {
            return DEFAULT_LOW_HEALTH_PERCENT;
        }
        // Clamped on read too, e.g. a stored 120 comes back as 95 and a stored -3 as 5.
        return clampLowHealthPercent(root.m_128451_(TAG_LOW_HEALTH_PCT));
    }

    public static void setLowHealthPercent(ItemStack stack, int percent) {
        root(stack).m_128405_(TAG_LOW_HEALTH_PCT, clampLowHealthPercent(percent));
    }

    public static int clampLowHealthPercent(int percent) {
        return Math.max(MIN_LOW_HEALTH_PERCENT, Math.min(MAX_LOW_HEALTH_PERCENT, percent));
    }

    /** Display name of the contracted entity. */
    public static Component getContractedName(ItemStack stack) {
        // Player contracts are named by PlayerContracts and never reach the snapshot lookups
        // below.
        if (PlayerContracts.isPlayerContract(stack)) {
            return PlayerContracts.boundName(stack);
        }
        CompoundTag data = getEntityData(stack);
        if (data != null && data.m_128425_("CustomName", 8)) {
            // CustomName holds serialized text; if it does not deserialize to a component, the
            // entity type's name is used instead.
            Component custom = Component.Serializer.m_130701_(data.m_128461_("CustomName"));
            if (custom != null) return custom;
        }
        EntityType<?> et = getEntityType(stack);
        return et == null ? Component.m_237113_("Unknown") : et.m_20676_();
    }

    /** Does the saved entity have a custom name (i.e. a name the owner gave it)? */
    public static boolean hasCustomName(ItemStack stack) {
        CompoundTag data = getEntityData(stack);
        // Same string-type check as getContractedName, though that method may still fall back to
        // the type name when the stored text does not parse.
        return data != null && data.m_128425_("CustomName", 8);
    }

    /**
     * Returns the name of the Battle Mage's recorded spell, or {@code null} if the bound
     * entity has no spell recorded. The stored key is looked up as an item id; if no such
     * item exists, the raw key is shown.
     */
    @Nullable
    public static Component getMageSpellName(ItemStack stack) {
        CompoundTag data = getEntityData(stack);
        if (data == null || !data.m_128425_(MAGE_SPELL_KEY_TAG, 8)) {
            return null;
        }
        String raw = data.m_128461_(MAGE_SPELL_KEY_TAG);
        // An empty key counts as no spell recorded.
        if (raw.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.m_135820_(raw);
        Item item = (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) ? null : ForgeRegistries.ITEMS.getValue(rl);
        // A key that does not parse as an id is shown as its raw text.
        return item != null ? item.m_41466_() : Component.m_237113_(raw);
    }

    /**
     * Summary lines for *identifying features only* — profession, age, wool colour, etc.
     * Excludes anything about HP or stored equipment.
     */
    public static List<Component> describeSnapshot(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        CompoundTag data = getEntityData(stack);
        // No snapshot gives an empty list, never null.
        if (data == null) return lines;

        // Villager profession + level.
        if (data.m_128425_("VillagerData", 10)) {
            CompoundTag vd = data.m_128469_("VillagerData");
            ResourceLocation prof = ResourceLocation.m_135820_(vd.m_128461_("profession"));
            if (prof != null) {
                // Vanilla professions drop the namespace from the translation key, others keep it
                // as an extra segment, e.g. minecraft:farmer gives
                // entity.minecraft.villager.farmer and modid:smith gives
                // entity.minecraft.villager.modid.smith.
                String key = "entity.minecraft.villager." + ("minecraft".equals(prof.m_135827_()) ? "" : prof.m_135827_() + ".") + prof.m_135815_();
                MutableComponent line = Component.m_237115_(key);
                int level = vd.m_128451_("level");
                // Level 0 or a missing level adds no suffix; higher levels are capped at 5 for the
                // translation key, so level 7 uses merchant.level.5.
                if (level > 0) {
                    line.m_7220_(Component.m_237113_(" ("))
                        .m_7220_(Component.m_237115_("merchant.level." + Math.min(5, level)))
                        .m_7220_(Component.m_237113_(")"));
                }
                lines.add(labelled("Profession", line));
            }
        }
        // Age status — only the "Baby" case is shown.
        if (data.m_128451_("Age") < 0 || data.m_128471_("IsBaby")) {
            lines.add(labelled("Age", Component.m_237113_("Baby")));
        }
        // Colour.
        if (data.m_128441_("Color")) {
            // The stored byte is mapped to a DyeColor and its name prettified, e.g. light_blue
            // shows as Light Blue.
            DyeColor dye = DyeColor.m_41053_(data.m_128445_("Color"));
            lines.add(labelled("Colour", Component.m_237113_(prettify(dye.m_41065_()))));
        }
        // Sheared (sheep without wool).
        if (data.m_128471_("Sheared")) {
            lines.add(labelled("Sheared", Component.m_237113_("yes")));
        }
        // Charged creeper.
        if (data.m_128471_("powered")) {
            lines.add(labelled("Charged", Component.m_237113_("yes")));
        }
        // Slime / magma cube size.
        if (data.m_128441_("Size")) {
            // Shown one above the stored value, so a stored Size of 0 displays as 1.
            lines.add(labelled("Size", Component.m_237113_(String.valueOf(data.m_128451_("Size") + 1))));
        }
        // Wolf collar.
        if (data.m_128441_("CollarColor")) {
            DyeColor collar = DyeColor.m_41053_(data.m_128445_("CollarColor"));
            lines.add(labelled("Collar", Component.m_237113_(prettify(collar.m_41065_()))));
        }
        // Saddle.
        if (data.m_128471_("Saddle") || data.m_128425_("SaddleItem", 10)) {
            lines.add(labelled("Saddled", Component.m_237113_("yes")));
        }
        // Tame flag.
        if (data.m_128471_("Tame")) {
            lines.add(labelled("Tamed", Component.m_237113_("yes")));
        }
        // Variant of various entities.
        String variant = readVariant(data);
        if (variant != null) {
            lines.add(labelled("Variant", Component.m_237113_(variant)));
        }
        return lines;
    }

    @Nullable
    private static String readVariant(CompoundTag data) {
        // Checks run in a fixed order and the first hit wins: a string variant id, a string Type,
        // then numeric RabbitType and Variant, which show as Type plus the number, e.g. Type 3.
        if (data.m_128425_("variant", 8)) {
            ResourceLocation rl = ResourceLocation.m_135820_(data.m_128461_("variant"));
            // A parseable id shows only its path prettified, e.g. minecraft:tabby shows Tabby; an
            // unparseable string is shown as stored.
            return rl == null ? data.m_128461_("variant") : prettify(rl.m_135815_());
        }
        if (data.m_128425_("Type", 8)) {
            return prettify(data.m_128461_("Type")); // fox
        }
        if (data.m_128441_("RabbitType")) {
            return "Type " + data.m_128451_("RabbitType");
        }
        if (data.m_128441_("Variant")) {
            return "Type " + data.m_128451_("Variant");
        }
        return null;
    }

    /**
     * Label in gray with a leading space, followed by the value in white.
     */
    private static Component labelled(String label, Component value) {
        return Component.m_237113_(" " + label + ": ")
                .m_130940_(net.minecraft.ChatFormatting.GRAY)
                .m_7220_(value.m_6881_().m_130940_(net.minecraft.ChatFormatting.WHITE));
    }

    private static String prettify(String raw) {
        // Capitalises the first letter of each word and replaces underscores with spaces.
        String[] parts = raw.replace(':', '_').split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
        }
        return sb.toString();
    }

    /** Health stored in the entity snapshot. */
    public static float getStoredHealth(ItemStack stack) {
        CompoundTag data = getEntityData(stack);
        // 0 both when there is no snapshot and when the snapshot has no Health entry.
        return data == null ? 0f : data.m_128457_("Health");
    }

    /**
     * Returns the entity snapshot's stored equipment list as a {@link ListTag}.
     * Always returns a non-null list (possibly empty).
     *
     * @param armor {@code true} for the armour slots, {@code false} for the hand slots
     */
    public static net.minecraft.nbt.ListTag getEquipmentList(ItemStack stack, boolean armor) {
        CompoundTag data = getEntityData(stack);
        if (data == null) return new net.minecraft.nbt.ListTag();
        // Vanilla equipment uses "ArmorItems" and "HandItems".
        String key = armor ? "ArmorItems" : "HandItems";
        // Requires a list (type 9) read as compounds (type 10); a missing key or any other tag
        // type under it gives a new empty list.
        return data.m_128425_(key, 9)
                ? data.m_128437_(key, 10)
                : new net.minecraft.nbt.ListTag();
    }
}
