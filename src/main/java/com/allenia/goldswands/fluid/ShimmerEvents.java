/*
 * Runs shimmer's effects when a spell is cast. On the server it traces from the caster's body
 * along the caster's look up to 32 blocks, and if the fluid at the hit block is shimmer, it
 * gathers every item entity within a 5-block box of the hit point whose own position is in
 * shimmer. Refinable raw items in that set are swapped in place for their refined item, with
 * particles, a sound and an advancement. The whole set, as it stands after refining, is then
 * offered to the ritual tables, and at most one ritual forges per cast. Ritual ingredient maps
 * keep insertion order because the first ingredient is the base whose enchantments and wear pass
 * to the result.
 */
package com.allenia.goldswands.fluid;

import com.allenia.goldswands.block.HellishAlter;
import com.allenia.goldswands.block.ModBlocks;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Shimmer's world interactions, run on a spell cast while the caster aims at a shimmer pool.
 *
 * <ul>
 *   <li><b>Refining</b> — raw voidite and raw voidite blocks lying in shimmer turn into their
 *       pure form, in place, with a flash.</li>
 *   <li><b>Forging</b> — items in the pool assemble into Voidite armor pieces (and the
 *       Void Champion's Greatsword from the Hellforged warblade). The base piece's compatible
 *       enchantments and wear carry over to the result.</li>
 * </ul>
 */
public final class ShimmerEvents {

    /** How far the caster can aim at the shimmer pool from. */
    private static final double AIM_RANGE = 32.0;
    /** How far around the aimed point items are gathered. */
    private static final double POOL_RADIUS = 5.0;

    /**
     * Never instantiated. The class holds only static methods and ritual tables.
     */
    private ShimmerEvents() {
    }

    /**
     * Does nothing on a non-server level. The ray starts at the body returned by
     * MageEntity.bodyOf(caster), while its direction comes from the caster itself.
     */
    public static void onSpellCast(Level level, Player caster) {
        if (!(level instanceof ServerLevel server)) return;

        // Trace the caster's view to the fluid. No shimmer under the eye line, no effect.
        Entity body = com.allenia.goldswands.entity.MageEntity.bodyOf(caster);
        net.minecraft.world.phys.Vec3 eye = body.m_146892_();
        // The end point is the eye position plus the caster's direction vector scaled by
        // AIM_RANGE, so the ray runs 32 units along the look.
        net.minecraft.world.phys.Vec3 end = eye.m_82549_(caster.m_20252_(1.0F)
                .m_82490_(AIM_RANGE));
        // Any fluid stops the ray and the body is passed as the trace's entity. A shimmer pool
        // lying behind another fluid or a solid outline is therefore never reached.
        net.minecraft.world.phys.BlockHitResult water =
                server.m_45547_(new net.minecraft.world.level.ClipContext(
                        eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                        net.minecraft.world.level.ClipContext.Fluid.ANY, body));
        // Stops when the ray hits no block, or when the fluid at the hit block is not shimmer.
        if (water.m_6662_() != net.minecraft.world.phys.HitResult.Type.BLOCK
                || !com.allenia.goldswands.fluid.ModFluids.isShimmer(
                        server.m_6425_(water.m_82425_()))) return;
        // The exact hit point serves as the centre of the item search.
        net.minecraft.world.phys.Vec3 c = water.m_82450_();
        // Every item near the aimed point that sits in shimmer.
        java.util.List<net.minecraft.world.entity.item.ItemEntity> items = new java.util.ArrayList<>();
        // The search box is the zero-size box at c grown by POOL_RADIUS, so items up to 5 blocks
        // away on each axis, a 10-block cube corners included, are scanned.
        for (net.minecraft.world.entity.item.ItemEntity e : server.m_45976_(
                net.minecraft.world.entity.item.ItemEntity.class,
                new net.minecraft.world.phys.AABB(c, c).m_82400_(POOL_RADIUS))) {
            // An item is kept only if the fluid at its own block position is shimmer, so items on
            // dry ground inside the box are ignored.
            if (com.allenia.goldswands.fluid.ModFluids.isShimmer(server.m_6425_(e.m_20183_()))) {
                items.add(e);
            }
        }

        // Refining — turn each shimmer-soaked raw item to its pure form, in place.
        for (net.minecraft.world.entity.item.ItemEntity e : items) {
            // Items with no refined form are skipped here but stay in the list for forging.
            Item refined = refinedFrom(e.m_32055_());
            if (refined == null) continue;
            if (!com.allenia.goldswands.fluid.ModFluids.isShimmer(
                    server.m_6425_(e.m_20183_()))) continue;
            // The stack is replaced with a new stack of the refined item at the same count, so 16
            // raw voidite become 16 ingots. Nothing else from the old stack is copied over.
            e.m_32045_(new net.minecraft.world.item.ItemStack(refined,
                    e.m_32055_().m_41613_()));
            // Awarded once per refined entity, so several raw stacks award the criterion several
            // times.
            com.allenia.goldswands.advancement.ModAdvancements.award(
                    caster, "refined_by_rainbow", "done");
            // Two particle bursts and one sound mark each refined item, with the particles set 0.3
            // above the entity.
            server.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                    e.m_20185_(), e.m_20186_() + 0.3, e.m_20189_(),
                    12, 0.2, 0.2, 0.2, 0.05);
            server.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175827_,
                    e.m_20185_(), e.m_20186_() + 0.3, e.m_20189_(),
                    8, 0.3, 0.3, 0.3, 0.0);
            server.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_276532_,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.2F);
        }

        // Forging — offer the pool's contents to every shimmer recipe (armor pieces first, the
        // greatsword after).
        if (!items.isEmpty()) {
            // Forging reads the entities' current stacks, so raw voidite refined on this same cast
            // already counts as ingots toward a ritual.
            forgeArmor(server, items);
        }
    }

    /** A Voidite-armor ritual: a Hellforged piece, 2 Destruction Energy, the given number of
     *  voidite ingots and one further vanilla item. The Hellforged piece comes first, so its
     *  enchantments and wear carry over to the output. */
    private static HellishAlter.AlterRitual voiditeArmor(java.util.function.Supplier<Item> base,
                                                          int ingots,
                                                          java.util.function.Supplier<Item> out) {
        // LinkedHashMap keeps insertion order, and forgeArmor relies on it: the base put first
        // becomes the anchor whose enchantments and wear carry over.
        java.util.Map<java.util.function.Supplier<Item>, Integer> in = new java.util.LinkedHashMap<>();
        in.put(base, 1);
        in.put(com.allenia.goldswands.items.ModItems.DESTRUCTION_ENERGY, 2);
        in.put(com.allenia.goldswands.items.ModItems.VOIDITE_INGOT, ingots);
        // The last ingredient is a single vanilla item, required alongside the ingots.
        in.put(() -> Items.f_42686_, 1);
        return new HellishAlter.AlterRitual(in, out);
    }

    /** Hellforged armor piece → Voidite armor piece. */
    public static final List<HellishAlter.AlterRitual> VOIDITE_ARMOR_RITUALS = List.of(
            voiditeArmor(com.allenia.goldswands.items.ModItems.HELLFORGED_HELMET, 5,
                    com.allenia.goldswands.items.ModItems.VOIDITE_HELMET),
            voiditeArmor(com.allenia.goldswands.items.ModItems.HELLFORGED_CHESTPLATE, 8,
                    com.allenia.goldswands.items.ModItems.VOIDITE_CHESTPLATE),
            voiditeArmor(com.allenia.goldswands.items.ModItems.HELLFORGED_LEGGINGS, 7,
                    com.allenia.goldswands.items.ModItems.VOIDITE_LEGGINGS),
            voiditeArmor(com.allenia.goldswands.items.ModItems.HELLFORGED_BOOTS, 4,
                    com.allenia.goldswands.items.ModItems.VOIDITE_BOOTS));

    /** The Void Champion's Greatsword: the Hellforged warblade + 2 Destruction Energy + 5 voidite
     *  ingots + 4 of a vanilla item. */
    public static final List<HellishAlter.AlterRitual> VOID_GREATSWORD_RITUALS;

    static {
        // Built in a static block with the same ordered map, so the warblade stays first and acts
        // as the anchor.
        java.util.Map<java.util.function.Supplier<Item>, Integer> in = new java.util.LinkedHashMap<>();
        in.put(com.allenia.goldswands.items.ModItems.HELLFORGED_WARBLADE, 1);
         in.put(com.allenia.goldswands.items.ModItems.DESTRUCTION_ENERGY, 2);
         in.put(com.allenia.goldswands.items.ModItems.VOIDITE_INGOT, 5);
        // Four of this vanilla item complete the greatsword recipe.
        in.put(() -> Items.f_42545_, 4);
        VOID_GREATSWORD_RITUALS = List.of(new HellishAlter.AlterRitual(in,
                com.allenia.goldswands.items.ModItems.VOID_CHAMPIONS_GREATSWORD));
    }

    /**
     * Assembles pool items into the output of the first ritual whose every ingredient is present.
     * The ingredients are consumed, a single result appears, and the first ingredient's
     * compatible enchantments and wear fraction carry over to it.
     */
    private static void forgeArmor(ServerLevel server, List<net.minecraft.world.entity.item.ItemEntity> pool) {
        // Armor rituals come before the greatsword, and the loop returns after the first match. A
        // pool holding ingredients for two rituals forges only the earlier one on this cast.
        java.util.List<HellishAlter.AlterRitual> all =
                new java.util.ArrayList<>(VOIDITE_ARMOR_RITUALS);
        all.addAll(VOID_GREATSWORD_RITUALS);
        for (HellishAlter.AlterRitual ritual : all) {
            // Counts are rebuilt for each ritual from live entities only, summing same-item
            // stacks. For example, 3 ingots on one entity and 4 on another give 7.
            java.util.Map<net.minecraft.world.item.Item, Integer> have = new java.util.HashMap<>();
            for (net.minecraft.world.entity.item.ItemEntity e : pool) {
                if (!e.m_6084_()) continue;
                have.merge(e.m_32055_().m_41720_(), e.m_32055_().m_41613_(), Integer::sum);
            }
            boolean ok = true;
            for (java.util.Map.Entry<java.util.function.Supplier<Item>, Integer> req
                    : ritual.ingredients().entrySet()) {
                // A ritual fails at the first ingredient whose summed count falls short. Surplus
                // items are allowed and simply remain in the pool.
                if (have.getOrDefault(req.getKey().get(), 0) < req.getValue()) { ok = false; break; }
            }
            if (!ok) continue;

            // The first ingredient is the base piece; a copy of its stack is kept before it is
            // consumed so its enchantments and wear can carry over to the output.
            net.minecraft.world.item.Item anchor =
                    ritual.ingredients().keySet().iterator().next().get();
            // carry starts empty and is set from the first anchor stack met. The copy is taken
            // before that stack shrinks, so its data survive even when the stack is used up.
            net.minecraft.world.item.ItemStack carry = net.minecraft.world.item.ItemStack.f_41583_;
            for (java.util.Map.Entry<java.util.function.Supplier<Item>, Integer> req
                    : ritual.ingredients().entrySet()) {
                // Consumption walks the pool in order and takes from each matching live stack
                // until the need reaches zero. For example, a need of 5 against stacks of 3 and 4
                // takes 3, then 2, leaving 2 behind.
                int need = req.getValue();
                for (net.minecraft.world.entity.item.ItemEntity e : pool) {
                    if (need <= 0) break;
                    net.minecraft.world.item.ItemStack st = e.m_32055_();
                    if (!e.m_6084_() || !st.m_150930_(req.getKey().get())) continue;
                    if (st.m_150930_(anchor) && carry.m_41619_()) carry = st.m_41777_();
                    int take = Math.min(need, st.m_41613_());
                    need -= take;
                    st.m_41774_(take);
                    // An emptied stack discards its entity, while a partly used stack is written
                    // back so the entity keeps the reduced count.
                    if (st.m_41619_()) e.m_146870_();
                    else e.m_32045_(st);
                }
            }
            // The result is always a fresh single item of the ritual's output.
            net.minecraft.world.item.ItemStack result =
                    new net.minecraft.world.item.ItemStack(ritual.output().get());
            // Enchantments from the base copy are kept only where they accept the result item, and
            // they are applied only when at least one survives.
            if (!carry.m_41619_()) {
                java.util.Map<net.minecraft.world.item.enchantment.Enchantment, Integer> ench =
                        new java.util.LinkedHashMap<>();
                net.minecraft.world.item.enchantment.EnchantmentHelper.m_44831_(carry)
                        .forEach((k, v) -> { if (k.m_6081_(result)) ench.put(k, v); });
                if (!ench.isEmpty()) {
                    net.minecraft.world.item.enchantment.EnchantmentHelper.m_44865_(ench, result);
                }
                // wear-fraction carry-over: new = fraction * new_max
                if (carry.m_41768_() && carry.m_41776_() > 0) {
                    // The max-damage check guards the division. For example, 100 damage of 400
                    // gives 0.25, and a result with a maximum of 592 gets round(148) = 148. The
                    // min with max minus 1 keeps the result from reaching its full maximum.
                    float wear = (float) carry.m_41773_() / (float) carry.m_41776_();
                    result.m_41721_(Math.min(result.m_41776_() - 1,
                            Math.round(wear * result.m_41776_())));
                }
            }
            // The result spawns 0.3 above the first pool entity, which need not be an ingredient
            // and may have just been discarded. The pool is known to be non-empty here because the
            // caller checks it.
            net.minecraft.world.entity.item.ItemEntity anchorE = pool.get(0);
            net.minecraft.world.entity.item.ItemEntity out =
                    new net.minecraft.world.entity.item.ItemEntity(server, anchorE.m_20185_(),
                            anchorE.m_20186_() + 0.3, anchorE.m_20189_(), result);
            // Both particle bursts and the sound are centred on the spawned result.
            server.m_7967_(out);
            server.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                    out.m_20185_(), out.m_20186_() + 0.3, out.m_20189_(), 40, 0.4, 0.4, 0.4, 0.08);
            server.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                    out.m_20185_(), out.m_20186_() + 0.3, out.m_20189_(), 40, 0.4, 0.4, 0.4, 0.05);
            server.m_6263_(null, out.m_20185_(), out.m_20186_(), out.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_11739_,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.2F);
            return;   // forge one ritual per cast
        }
    }

    /** The pure form of a shimmer-soaked raw item, or null when it isn't refinable. */
    private static Item refinedFrom(net.minecraft.world.item.ItemStack stack) {
        // Matching is by item alone: raw voidite gives the ingot, the raw voidite block item gives
        // the voidite block item, and any other item gives null.
        if (stack.m_150930_(com.allenia.goldswands.items.ModItems.RAW_VOIDITE.get())) {
            return com.allenia.goldswands.items.ModItems.VOIDITE_INGOT.get();
        }
        if (stack.m_150930_(ModBlocks.RAW_VOIDITE_BLOCK_ITEM.get())) {
            return ModBlocks.VOIDITE_BLOCK_ITEM.get();
        }
        return null;
    }
}
