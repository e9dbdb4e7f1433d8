// Stand-in for Minecraft's Enchantment: rarity, category, slots, level range, costs and compatibility; post-attack/hurt hooks do nothing by default.
package net.minecraft.world.item.enchantment;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Enchantment {
    private final EquipmentSlot[] slots;
    private final Rarity rarity;
    public final EnchantmentCategory f_44672_;
    protected String f_44673_;
    /** Id used before/without the registry (vanilla enchantments of {@link Enchantments}). */
    String vanillaName;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity; this.f_44672_ = category; this.slots = slots;
    }

    public static Enchantment m_44697_(int id) {
        int i = 0;
        for (Enchantment e : ForgeRegistries.ENCHANTMENTS.getValues()) if (i++ == id) return e;
        return null;
    }

    public ResourceLocation registryId() {
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(this);
        return id != null ? id : vanillaName != null ? new ResourceLocation("minecraft", vanillaName) : null;
    }

    public Map<EquipmentSlot, ItemStack> m_44684_(LivingEntity entity) {
        Map<EquipmentSlot, ItemStack> out = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot s : slots) { ItemStack st = entity.m_6844_(s); if (!st.m_41619_()) out.put(s, st); }
        return out;
    }
    public Rarity m_44699_() { return rarity; }
    public int m_44702_() { return 1; }
    public int m_6586_() { return 1; }
    public int m_6183_(int level) { return 1 + level * 10; }
    public int m_6175_(int level) { return m_6183_(level) + 5; }
    public int m_7205_(int level, DamageSource source) { return 0; }
    public float m_7335_(int level, MobType type) { return 0.0F; }
    public final boolean m_44695_(Enchantment other) { return m_5975_(other) && other.m_5975_(this); }
    protected boolean m_5975_(Enchantment other) { return this != other; }

    protected String m_44703_() {
        // With no id this stub gives enchantment.unregistered and keeps any slash in the path.
        // Minecraft instead gives enchantment.unregistered_sadface and turns each slash in the
        // path into a dot.
        if (f_44673_ == null) { ResourceLocation id = registryId(); f_44673_ = id == null ? "enchantment.unregistered" : "enchantment." + id.m_135827_() + "." + id.m_135815_(); }
        return f_44673_;
    }
    public String m_44704_() { return m_44703_(); }

    /** The name with its level in roman numerals (red for curses). */
    public Component m_44700_(int level) {
        MutableComponent c = Component.m_237115_(m_44704_());
        c.m_130940_(m_6589_() ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || m_6586_() != 1) c.m_130946_(" ").m_7220_(Component.m_237115_("enchantment.level." + level));
        return c;
    }

    /**
     * This stub asks the stack whether the enchantment applies, unlike Minecraft, where this
     * method tests the enchantment's category against the stack's item.
     */
    public boolean m_6081_(ItemStack stack) { return stack.canApplyAtEnchantingTable(this); }
    public boolean canApplyAtEnchantingTable(ItemStack stack) { return m_6081_(stack); }
    public boolean isAllowedOnBooks() { return true; }

    public void m_7677_(LivingEntity attacker, Entity target, int level) { }
    public void m_7675_(LivingEntity wearer, Entity attacker, int level) { }
    public boolean m_6591_() { return false; }
    public boolean m_6589_() { return false; }
    public boolean m_6592_() { return true; }
    public boolean m_6594_() { return true; }

    @Override public String toString() { ResourceLocation id = registryId(); return id == null ? getClass().getSimpleName() : id.toString(); }

    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);
        private final int weight;
        Rarity(int weight) { this.weight = weight; }
        public int m_44716_() { return weight; }
        public int getWeight() { return weight; }
    }
}
