/*
 * Handles player lifecycle events on the Forge bus. It attaches the spell book capability to
 * players and wipes tome cooldowns and per-feature spell and summon state when a player dies. At
 * login, it moves a book still held in that capability into the Curios tome slot. All handlers are
 * static and registered through the EventBusSubscriber annotation, so Forge calls them with no
 * instance. They share no fields and leave state to SpellBookSlot and the per-feature static
 * helpers.
 */
package com.allenia.goldswands.spellbookslot;

import com.allenia.goldswands.entity.AirGolemEvents;
import com.allenia.goldswands.entity.IceGolemEvents;
import com.allenia.goldswands.entity.NecroticGolemEvents;
import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.ClericTomeItem;
import com.allenia.goldswands.items.CloudWalkEvents;
import com.allenia.goldswands.items.ConquerorTomeItem;
import com.allenia.goldswands.items.DracosianTomeItem;
import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.ElectroForceEvents;
import com.allenia.goldswands.items.EssenceOfSilverPrinceEvents;
import com.allenia.goldswands.items.FalseImmortalityEvents;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.FlameImmunityEvents;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.GodspeedEvents;
import com.allenia.goldswands.items.HermitTomeItem;
import com.allenia.goldswands.items.LightningTomeItem;
import com.allenia.goldswands.items.LongQuietEvents;
import com.allenia.goldswands.items.PillagerTomeItem;
import com.allenia.goldswands.items.SculkTomeItem;
import com.allenia.goldswands.items.SoulAbsorptionEvents;
import com.allenia.goldswands.items.SoulBurnEvents;
import com.allenia.goldswands.items.SoulTomeItem;
import com.allenia.goldswands.items.StaticShockEvents;
import com.allenia.goldswands.items.StaticSpringsEvents;
import com.allenia.goldswands.items.TomeOfFalseRealmsItem;
import com.allenia.goldswands.items.VoidTomeItem;
import com.allenia.goldswands.items.WaterTomeItem;
import com.allenia.goldswands.spells.ConvictionState;
import com.allenia.goldswands.spells.EssenceOfSilverPrinceState;
import com.allenia.goldswands.spells.LongQuietState;
import com.allenia.goldswands.spells.NobleVerdictState;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class SpellBookEvents {

    // Attach our spell book capability to every Player entity.
    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the capability; every other entity returns here, so no provider is
        // built for it.
        if (!(event.getObject() instanceof Player)) return;
        SpellBookCapabilityProvider provider = new SpellBookCapabilityProvider();
        // Each player gets its own provider instance, and onPlayerLogin later reaches it through
        // SpellBookCapabilityProvider.SPELL_BOOK.
        event.addCapability(new ResourceLocation("goldswands", "spell_book_slot"), provider);
    }

    // On player death, reset the cooldowns of every tome in the player's
    // inventory (main/armor/offhand) and in the Curios tome slot, then clear
    // the per-player spell and summon state.
    @SubscribeEvent
    public static void onPlayerDeathResetCooldowns(LivingDeathEvent event) {
        // LivingDeathEvent fires for every living entity, so the pattern match both filters to
        // players and binds the variable used below.
        if (!(event.getEntity() instanceof Player player)) return;
        // Each of the three inventory lists is walked stack by stack; empty stacks pass through
        // resetIfTome untouched because their item matches no tome class.
        for (ItemStack stack : player.m_150109_().f_35974_)    resetIfTome(stack);
        for (ItemStack stack : player.m_150109_().f_35975_)    resetIfTome(stack);
        for (ItemStack stack : player.m_150109_().f_35976_)  resetIfTome(stack);
        // The Curios slot sits outside the vanilla inventory lists, so it needs its own call;
        // SpellBookSlot.get yields EMPTY when there is no slot, which resetIfTome ignores.
        resetIfTome(SpellBookSlot.get(player)); // Curios tome slot
        // Golem summon cooldowns.
        IceGolemEvents.resetCooldown(player);
        AirGolemEvents.resetCooldown(player);
        NecroticGolemEvents.resetCooldown(player);
        StaticShockEvents.resetCooldown(player);
        ElectroForceEvents.resetCooldown(player);
        SoulAbsorptionEvents.clear(player);
        SoulBurnEvents.clear(player);
        com.allenia.goldswands.items.GodspeedEvents.clearOnDeath(player.m_20148_());
        com.allenia.goldswands.items.CloudWalkEvents.clearOnDeath(player);
        com.allenia.goldswands.items.StaticSpringsEvents.clearOnDeath(player);
        com.allenia.goldswands.items.FlameImmunityEvents.clearOnDeath(player);
        com.allenia.goldswands.items.FalseImmortalityEvents.resetOnDeath(player);
        com.allenia.goldswands.spells.ConvictionState.resetOnDeath(player);
        com.allenia.goldswands.spells.NobleVerdictState.resetOnDeath(player);
        // Reset state and sync it to the client.
        com.allenia.goldswands.spells.EssenceOfSilverPrinceState.resetOnDeath(player);
        // syncState runs after resetOnDeath, so the client is sent the already-reset values;
        // swapping the two calls would send the old state.
        com.allenia.goldswands.items.EssenceOfSilverPrinceEvents.syncState(player);
        com.allenia.goldswands.spells.LongQuietState.resetOnDeath(player);
        // Same reset-then-sync order as above, here for the Long Quiet state.
        com.allenia.goldswands.items.LongQuietEvents.syncState(player);
    }

    /**
     * Resets cooldowns on one stack only if its item is one of the sixteen tome classes below. The
     * else-if chain stops at the first match, and any other item, including an empty stack, is
     * left alone. A new tome class must be added here, or its cooldowns survive death.
     */
    private static void resetIfTome(ItemStack stack) {
        if (stack.m_41720_() instanceof EarthTomeItem) EarthTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof FireTomeItem) FireTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof WaterTomeItem) WaterTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof LightningTomeItem) LightningTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof TomeOfFalseRealmsItem) TomeOfFalseRealmsItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof ApprenticeTomeItem) ApprenticeTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof GamblerTomeItem) GamblerTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof SoulTomeItem) SoulTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof SculkTomeItem) SculkTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof HermitTomeItem) HermitTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof ClericTomeItem) ClericTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof ConquerorTomeItem) ConquerorTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof VoidTomeItem) VoidTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof DracosianTomeItem) DracosianTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof PillagerTomeItem) PillagerTomeItem.resetCooldowns(stack);
        else if (stack.m_41720_() instanceof AcidTomeItem) AcidTomeItem.resetCooldowns(stack);
    }

    // On login, migrate a legacy spell book stored in the capability into the
    // Curios tome slot.
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Runs on the server only; the ServerPlayer pattern skips any other entity.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // ifPresent does nothing when the capability is absent, so such players skip the migration
        // entirely.
        sp.getCapability(SpellBookCapabilityProvider.SPELL_BOOK).ifPresent(given -> {
            // Relies on the capability value being the provider itself, because getSpellBook and
            // setSpellBook are called on it directly.
            SpellBookCapabilityProvider cap = given;
            // Clear the legacy capability entry and move the book into the
            // Curios slot; if the slot is taken or unavailable, put it in the
            // inventory instead.
            ItemStack legacy = cap.getSpellBook();
            // An empty legacy entry means nothing to move, so once a book has been migrated, later
            // logins do no work.
            if (!legacy.m_41619_()) {
                // The entry is cleared before the book is placed, so the book is never left both
                // in the capability and in its new location.
                cap.setSpellBook(ItemStack.f_41583_);
                // The free-slot check runs first, so set is tried only on an empty slot and an
                // equipped tome is never overwritten; set returns false when the entity has no
                // usable tome slot.
                if (!SpellBookSlot.get(sp).m_41619_() || !SpellBookSlot.set(sp, legacy)) {
                    // Fallback path, reached when the Curios slot is occupied or set failed.
                    sp.m_150109_().m_150079_(legacy);
                }
            }

        });
    }
}
