// Stand-in for Minecraft's EnchantmentCategory: which items an enchantment fits; a class (not an enum) so Forge's create(name, predicate) makes real new categories.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public class EnchantmentCategory {
    public static final EnchantmentCategory ARMOR = new EnchantmentCategory("ARMOR", i -> i instanceof ArmorItem);
    public static final EnchantmentCategory ARMOR_FEET = new EnchantmentCategory("ARMOR_FEET", i -> i instanceof ArmorItem a && a.m_266204_() == ArmorItem.Type.BOOTS);
    public static final EnchantmentCategory ARMOR_LEGS = new EnchantmentCategory("ARMOR_LEGS", i -> i instanceof ArmorItem a && a.m_266204_() == ArmorItem.Type.LEGGINGS);
    public static final EnchantmentCategory ARMOR_CHEST = new EnchantmentCategory("ARMOR_CHEST", i -> i instanceof ArmorItem a && a.m_266204_() == ArmorItem.Type.CHESTPLATE);
    public static final EnchantmentCategory ARMOR_HEAD = new EnchantmentCategory("ARMOR_HEAD", i -> i instanceof ArmorItem a && a.m_266204_() == ArmorItem.Type.HELMET);
    public static final EnchantmentCategory WEAPON = new EnchantmentCategory("WEAPON", i -> i instanceof SwordItem);
    public static final EnchantmentCategory DIGGER = new EnchantmentCategory("DIGGER", i -> i instanceof DiggerItem);
    public static final EnchantmentCategory FISHING_ROD = new EnchantmentCategory("FISHING_ROD", i -> i instanceof FishingRodItem);
    public static final EnchantmentCategory TRIDENT = new EnchantmentCategory("TRIDENT", i -> i instanceof TridentItem);
    public static final EnchantmentCategory BREAKABLE = new EnchantmentCategory("BREAKABLE", Item::m_41465_);
    public static final EnchantmentCategory BOW = new EnchantmentCategory("BOW", i -> i instanceof BowItem);
    /**
     * This stub accepts only armour and elytra, unlike Minecraft, which accepts any Equipable item
     * and any item whose block is Equipable.
     */
    public static final EnchantmentCategory WEARABLE = new EnchantmentCategory("WEARABLE", i -> i instanceof ArmorItem || i instanceof net.minecraft.world.item.ElytraItem);
    public static final EnchantmentCategory CROSSBOW = new EnchantmentCategory("CROSSBOW", i -> i instanceof CrossbowItem);
    /**
     * This stub only tests whether the item can take damage, unlike Minecraft, which also accepts
     * Vanishable items and items whose block is Vanishable.
     */
    public static final EnchantmentCategory VANISHABLE = new EnchantmentCategory("VANISHABLE", i -> i.m_41465_());

    private final String name;
    private final Predicate<Item> delegate;

    private EnchantmentCategory(String name, Predicate<Item> delegate) { this.name = name; this.delegate = delegate; }

    public static EnchantmentCategory create(String name, Predicate<Item> delegate) { return new EnchantmentCategory(name, delegate); }

    public boolean m_7454_(Item item) { return delegate.test(item); }
    public String name() { return name; }
    @Override public String toString() { return name; }
}
