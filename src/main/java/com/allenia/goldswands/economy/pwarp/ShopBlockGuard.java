/*
 * Decides whether a block change is blocked by walking the current call stack and sorting mod
 * frames into SPELL, TOOL or OTHER. classify maps each class name to a kind once and caches it.
 * scan folds a stack walk into one kind, with SPELL winning. deny combines that kind with the
 * dimension, the domain's building flag and offering spot, and shop claims; spellOnStack exposes
 * the same scan on its own.
 */
package com.allenia.goldswands.economy.pwarp;

import com.allenia.goldswands.domain.DracosisDomain;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Guards the shop world and the Dracosis Domain against spell- and tool-driven block changes.
 *
 * <p>The cause of a block change is derived from the call stack via {@link StackWalker}: every
 * frame is classified by its class <em>name</em> (no class load) into a small category, and the
 * result per class name is cached.
 */
public final class ShopBlockGuard {
    private ShopBlockGuard() {}

    /** How a stack frame classifies for the deny decision, resolved by class name. */
    private enum Kind { SPELL, TOOL, OTHER }

    /**
     * The trailing dot makes the prefix match only classes inside this package tree.
     */
    private static final String ROOT = "com.allenia.goldswands.";

    /** Mod classes treated as block-modifying tools, matched by their top-level name relative to
     *  the mod package, so any inner class is covered too. */
    private static final Set<String> TOOLS = Set.of(
            "items.ManaiteAxeItem", "items.ManaitePickaxeItem", "items.ManaiteShovelItem", "items.ManaiteHoeItem",
            "items.RefinedManaiteAxeItem", "items.RefinedManaitePickaxeItem",
            "items.RefinedManaiteShovelItem", "items.RefinedManaiteHoeItem",
            "items.CursedAxeItem", "items.CursedPickaxeItem", "items.CursedShovelItem", "items.CursedHoeItem",
            "items.ChiselItem", "items.RuneChiselItem", "items.DragonBonemealItem", "entity.StickyGlobEntity");

    /**
     * Keyed by full class name including any $ suffix; entries are never removed.
     */
    private static final ConcurrentHashMap<String, Kind> CACHE = new ConcurrentHashMap<>();

    private static final StackWalker WALKER = StackWalker.getInstance();

    /** Category for a frame by class name. Listed tools and enchantments are TOOL; other classes
     *  in the spells, items and entity packages are SPELL. Non-mod frames are OTHER without
     *  touching the cache. */
    private static Kind classify(String className) {
        if (!className.startsWith(ROOT)) return Kind.OTHER;
        // For example, "com.allenia.goldswands.items.ChiselItem$1" gives rel
        // "items.ChiselItem$1" and top "items.ChiselItem", so it is TOOL.
        return CACHE.computeIfAbsent(className, name -> {
            String rel = name.substring(ROOT.length());
            int inner = rel.indexOf('$');
            String top = inner < 0 ? rel : rel.substring(0, inner);
            // The tool and enchantment tests come before the package test, so a listed class under
            // items is TOOL rather than SPELL.
            if (TOOLS.contains(top) || rel.startsWith("enchantment.")) return Kind.TOOL;
            if (rel.startsWith("spells.") || rel.startsWith("items.") || rel.startsWith("entity.")) {
                return Kind.SPELL;
            }
            return Kind.OTHER;
        });
    }

    /** One stack scan: {@link Kind#SPELL} if any spell frame is up the stack, else
     *  {@link Kind#TOOL} if a tool frame is, else {@link Kind#OTHER}. */
    private static Kind scan() {
        // A SPELL frame ends the walk at once. A TOOL frame is only remembered, in case a SPELL
        // frame appears further along the stack.
        return WALKER.walk(frames -> {
            Kind found = Kind.OTHER;
            for (var it = frames.iterator(); it.hasNext();) {
                Kind kind = classify(it.next().getClassName());
                if (kind == Kind.SPELL) return Kind.SPELL;
                if (kind == Kind.TOOL) found = Kind.TOOL;
            }
            return found;
        });
    }

    /** True iff a spell frame is anywhere on the stack. */
    public static boolean spellOnStack() {
        return scan() == Kind.SPELL;
    }

    /**
     * The decision: true => swallow this individual block change (server side only).
     *
     * <p>In the Dracosis Domain, any spell or tool involvement is denied, except while the domain
     * is being built and at the offering spot. In the shop world, spells are always denied and
     * tools are denied outside shop claims. Everything else is untouched.
     */
    public static boolean deny(Level level, BlockPos pos) {
        // Returns false, allowing the change, when level is null or either of the other two checks
        // holds.
        if (level == null || level.f_46443_ || level.m_7654_() == null) return false;
        if (level.m_46472_() == DracosisDomain.LEVEL) {
            // The building and offering-spot checks come before the scan, so those cases never
            // walk the stack.
            if (DracosisDomain.building) return false;
            if (DracosisDomain.offeringSpot(level, pos)) return false;
            return scan() != Kind.OTHER; // spell or tool involvement
        }
        if (level.m_46472_() != ShopWorld.KEY) return false;
        Kind kind = scan();
        if (kind == Kind.SPELL) return true;
        // In the shop world, a tool change is denied only where ShopClaims finds no shop at pos.
        if (kind == Kind.TOOL) return ShopClaims.get(level.m_7654_()).shopAt(pos) == null;
        return false;
    }
}
