/*
 * Keeps one SavedData, stored on the overworld, that maps each owner UUID to the owned creatures
 * of theirs that have died. onDeath fills it from the Forge death event and replaces any earlier
 * record of the same soul, so each soul appears once. SoulRevival reads it through soulsOf and
 * removes a soul with take before reviving it. Every change calls setDirty so save writes the map
 * out, and load rebuilds it in stored order.
 */
package com.allenia.goldswands.souls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The world's record of owned creatures that died: for each death a soul is kept with its
 * type, display name, saved entity data and how many times it has died (the count carries
 * across revivals). Kept per owner, oldest first.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class TamedSouls extends SavedData {

    /**
     * The storage name under which this data is saved and found again by get.
     */
    private static final String NAME = "goldswands_tamed_souls";
    /** Entity data key: the death count a revived creature carries. */
    public static final String DEATHS_TAG = "GoldswandsSoulDeaths";
    /** Entity data key: the soul id a revived creature keeps, so a later death updates the same soul. */
    public static final String SOUL_ID_TAG = "GoldswandsSoulId";

    /** One death. {@code body} is a full {@link net.minecraft.world.entity.Entity#saveWithoutId}. */
    public record Soul(UUID id, String type, String name, int deaths, CompoundTag body) {}

    /** Owner → their fallen, oldest first. */
    private final Map<UUID, List<Soul>> byOwner = new HashMap<>();

    public static TamedSouls get(MinecraftServer server) {
        // Always uses the overworld's storage, so deaths in every dimension share one instance.
        return server.overworld().getDataStorage().computeIfAbsent(
                TamedSouls::load, TamedSouls::new, NAME);
    }

    public List<Soul> soulsOf(UUID owner) {
        // Returns the stored list itself, or an immutable empty list when the owner has none, so
        // callers may read it but must not add to it.
        return byOwner.getOrDefault(owner, List.of());
    }

    /** Remove and hand back one soul for revival; null if it is already gone. */
    @Nullable
    public Soul take(UUID owner, UUID soul) {
        List<Soul> list = byOwner.get(owner);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id().equals(soul)) {
                // setDirty is called only on an actual removal. A missing owner or id changes
                // nothing and returns null.
                setDirty();
                return list.remove(i);
            }
        }
        return null;
    }

    /** Whose creature it is: tamed horses via their owner UUID, the rest via {@link OwnableEntity}. */
    @Nullable
    private static UUID ownerOf(LivingEntity e) {
        if (e instanceof AbstractHorse h) {
            // Horses are checked first and count only when tamed, so an untamed horse yields null.
            return h.isTamed() ? h.getOwnerUUID() : null;
        }
        if (e instanceof OwnableEntity o) {
            // An ownable creature with no owner gives null here, and onDeath treats it as wild.
            return o.getOwnerUUID();
        }
        return null;
    }

    /**
     * LOWEST priority runs after the other listeners, so a cancellation by any of them is already
     * settled when this checks isCanceled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (event.isCanceled() || e.level().isClientSide() || e.getServer() == null) {
            return;
        }
        UUID owner = ownerOf(e);
        if (owner == null) {
            return; // a wild death keeps no record
        }
        ResourceLocation typeKey = ForgeRegistries.ENTITY_TYPES.getKey(e.getType());
        if (typeKey == null) {
            return;
        }
        // Remember identity across lives: a revived soul that dies again is the same soul.
        UUID id = e.getPersistentData().hasUUID(SOUL_ID_TAG)
                ? e.getPersistentData().getUUID(SOUL_ID_TAG) : e.getUUID();
        // getInt gives 0 when the key is absent, so a first death counts 1. A dragon revived after
        // 2 deaths carries 2 and records 3.
        int deaths = e.getPersistentData().getInt(DEATHS_TAG) + 1;

        // The full saved data is kept so a revival can restore the creature's state; SoulRevival
        // strips identity, damage and motion keys before loading it.
        CompoundTag body = e.saveWithoutId(new CompoundTag());
        String name = e.getDisplayName().getString();

        TamedSouls data = get(e.getServer());
        List<Soul> list = data.byOwner.computeIfAbsent(owner, k -> new ArrayList<>());
        // Replace any earlier record of the same soul.
        list.removeIf(s -> s.id().equals(id));
        list.add(new Soul(id, typeKey.toString(), name, deaths, body));
        data.setDirty();
    }

    // ---- persistence ---------------------------------------------------------------------

    private static TamedSouls load(CompoundTag tag) {
        TamedSouls data = new TamedSouls();
        for (Tag t : tag.getList("Owners", Tag.TAG_COMPOUND)) {
            CompoundTag o = (CompoundTag) t;
            List<Soul> list = new ArrayList<>();
            for (Tag st : o.getList("Souls", Tag.TAG_COMPOUND)) {
                CompoundTag s = (CompoundTag) st;
                list.add(new Soul(s.getUUID("Id"), s.getString("Type"), s.getString("Name"),
                        s.getInt("Deaths"), s.getCompound("Body")));
            }
            // Owners and souls come back in saved order, so the oldest-first order survives a
            // reload.
            data.byOwner.put(o.getUUID("Owner"), list);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag) {
        ListTag owners = new ListTag();
        byOwner.forEach((owner, list) -> {
            // Owners whose souls were all taken are left out, so they are absent from the map
            // after reload.
            if (list.isEmpty()) {
                return;
            }
            CompoundTag o = new CompoundTag();
            o.putUUID("Owner", owner);
            ListTag souls = new ListTag();
            for (Soul s : list) {
                CompoundTag c = new CompoundTag();
                c.putUUID("Id", s.id());
                c.putString("Type", s.type());
                c.putString("Name", s.name());
                c.putInt("Deaths", s.deaths());
                c.put("Body", s.body());
                souls.add(c);
            }
            o.put("Souls", souls);
            owners.add(o);
        });
        tag.put("Owners", owners);
        return tag;
    }
}
