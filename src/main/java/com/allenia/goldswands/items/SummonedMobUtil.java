/*
 * Stores a contract summon's owner, contract id and last-combat time in the entity's persistent
 * NBT, and reads them back. isContractedSummon needs both the owner and contract keys, and the
 * getters return null when a key is absent. findScrollFor scans the main inventory and then the
 * offhand for the matching scroll. resolveSummon goes from a scroll to its stored summon UUID and
 * then to a loaded living entity through SummonRegistry.findLoaded.
 */
package com.allenia.goldswands.items;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Tagging, identification, and scroll lookup for contract-bound summons. */
public final class SummonedMobUtil {

    /**
     * These keys are saved with the entity; renaming them drops the tags of existing summons.
     */
    public static final String OWNER_TAG = "GoldswandsContractOwner";
    public static final String CONTRACT_TAG = "GoldswandsContractId";
    public static final String LAST_COMBAT_TAG = "GoldswandsContractLastCombat";

    private SummonedMobUtil() {
    }

    public static boolean isContractedSummon(Entity entity) {
        return entity.getPersistentData().m_128403_(OWNER_TAG)
                && entity.getPersistentData().m_128403_(CONTRACT_TAG);
    }

    public static void mark(Entity entity, UUID owner, UUID contractId, long gameTime) {
        entity.getPersistentData().m_128362_(OWNER_TAG, owner);
        entity.getPersistentData().m_128362_(CONTRACT_TAG, contractId);
        // The last-combat time starts at the marking time.
        entity.getPersistentData().m_128356_(LAST_COMBAT_TAG, gameTime);
    }

    @Nullable
    public static UUID getOwnerUuid(Entity entity) {
        return entity.getPersistentData().m_128403_(OWNER_TAG)
                ? entity.getPersistentData().m_128342_(OWNER_TAG) : null;
    }

    @Nullable
    public static UUID getContractId(Entity entity) {
        return entity.getPersistentData().m_128403_(CONTRACT_TAG)
                ? entity.getPersistentData().m_128342_(CONTRACT_TAG) : null;
    }

    @Nullable
    public static Player getOwner(Entity entity) {
        UUID owner = getOwnerUuid(entity);
        if (owner != null && entity.m_9236_() instanceof ServerLevel level) {
            // Only players in this same level are found, so an owner in another dimension gives
            // null.
            return level.m_46003_(owner);
        }
        return null;
    }

    public static boolean isOwner(Entity summon, Entity candidate) {
        UUID owner = getOwnerUuid(summon);
        return owner != null && owner.equals(candidate.m_20148_());
    }

    public static void markCombat(Entity entity) {
        // Client copies are skipped, so only server game time is recorded.
        if (entity.m_9236_().f_46443_) return;
        entity.getPersistentData().m_128356_(LAST_COMBAT_TAG, entity.m_9236_().m_46467_());
    }

    public static long getLastCombat(Entity entity) {
        // Returns 0 when the tag was never written.
        return entity.getPersistentData().m_128454_(LAST_COMBAT_TAG);
    }

    /**
     * The Summoning Scroll for the given contract in the player's main
     * inventory or offhand, or null if it is not there.
     */
    @Nullable
    public static ItemStack findScrollFor(Player player, UUID contractId) {
        // Armor slots are not searched, and the first match wins.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (matchesContract(stack, contractId)) return stack;
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (matchesContract(stack, contractId)) return stack;
        }
        return null;
    }

    private static boolean matchesContract(ItemStack stack, UUID contractId) {
        // The stack must be a scroll item and also carry a contract before its id is compared.
        if (!(stack.m_41720_() instanceof SummoningScrollItem)
                || !SummoningContract.hasContract(stack)) {
            return false;
        }
        UUID id = SummoningContract.getContractId(stack);
        return id != null && id.equals(contractId);
    }

    /** Loaded summon backing a scroll, or null. */
    @Nullable
    public static LivingEntity resolveSummon(ServerLevel level, ItemStack scroll) {
        UUID summoned = SummoningContract.getSummonedUuid(scroll);
        if (summoned == null) return null;
        // The level serves only to reach its server for the registry lookup.
        return SummonRegistry.findLoaded(level.m_7654_(), summoned);
    }
}
