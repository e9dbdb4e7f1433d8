// Stand-in for Minecraft's EnchantmentHelper: reads and writes enchantments in stack tags ({id, lvl}), levels per stack and per wearer, damage bonus, protection, knockback and fire aspect, post-attack effects, enchanting-table costs and random enchanting.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    // ---- tag entries
    public static CompoundTag m_182443_(ResourceLocation id, int level) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", String.valueOf(id));
        t.m_128376_("lvl", (short) level);
        return t;
    }
    public static void m_182440_(CompoundTag tag, int level) { tag.m_128376_("lvl", (short) level); }
    public static int m_182438_(CompoundTag tag) { return Math.max(0, Math.min(255, tag.m_128451_("lvl"))); }
    public static ResourceLocation m_182446_(CompoundTag tag) { return ResourceLocation.m_135820_(tag.m_128461_("id")); }
    public static ResourceLocation m_182432_(Enchantment e) { return e.registryId(); }

    /** The enchantment with this id: the registry's, else the vanilla one; null when unknown. */
    public static Enchantment byId(ResourceLocation id) {
        if (id == null) return null;
        Enchantment e = ForgeRegistries.ENCHANTMENTS.getValue(id);
        return e != null ? e : Enchantments.VANILLA.get(id);
    }

    private static Collection<Enchantment> all() {
        Set<Enchantment> out = new LinkedHashSet<>(Enchantments.VANILLA.values());
        for (Enchantment e : ForgeRegistries.ENCHANTMENTS.getValues()) out.add(e);
        return out;
    }

    // ---- levels on a stack
    public static int getTagEnchantmentLevel(Enchantment e, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ResourceLocation id = m_182432_(e);
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            if (id != null && id.equals(m_182446_(t))) return m_182438_(t);
        }
        return 0;
    }
    public static int m_44843_(Enchantment e, ItemStack stack) { return stack.m_41619_() ? 0 : stack.getEnchantmentLevel(e); }
    public static int getItemEnchantmentLevel(Enchantment e, ItemStack stack) { return m_44843_(e, stack); }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        return m_44882_(stack.m_150930_(Items.f_42690_) ? EnchantedBookItem.m_41163_(stack) : stack.m_41785_());
    }
    public static Map<Enchantment, Integer> m_44882_(ListTag list) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Enchantment e = byId(m_182446_(t));
            if (e != null) out.put(e, m_182438_(t));
        }
        return out;
    }

    public static void m_44865_(Map<Enchantment, Integer> map, ItemStack stack) {
        ListTag list = new ListTag();
        boolean book = stack.m_150930_(Items.f_42690_);
        for (Map.Entry<Enchantment, Integer> en : map.entrySet()) {
            if (en.getKey() == null) continue;
            int level = en.getValue();
            list.add(m_182443_(m_182432_(en.getKey()), level));
            if (book) EnchantedBookItem.m_41153_(stack, new EnchantmentInstance(en.getKey(), level));
        }
        // For an enchanted book this stub returns before touching the tag. Minecraft still removes
        // the Enchantments key when no entries are written.
        if (book) return;
        if (list.isEmpty()) stack.m_41749_("Enchantments");
        else stack.m_41700_("Enchantments", list);
    }

    // ---- levels on an entity
    public static int m_44836_(Enchantment e, LivingEntity entity) {
        int best = 0;
        for (ItemStack s : e.m_44684_(entity).values()) best = Math.max(best, m_44843_(e, s));
        return best;
    }
    public static Map.Entry<EquipmentSlot, ItemStack> m_44839_(Enchantment e, LivingEntity entity, Predicate<ItemStack> filter) {
        List<Map.Entry<EquipmentSlot, ItemStack>> found = new ArrayList<>();
        for (Map.Entry<EquipmentSlot, ItemStack> en : e.m_44684_(entity).entrySet())
            if (!en.getValue().m_41619_() && m_44843_(e, en.getValue()) > 0 && filter.test(en.getValue())) found.add(en);
        return found.isEmpty() ? null : found.get(entity.m_217043_().m_188503_(found.size()));
    }
    public static Map.Entry<EquipmentSlot, ItemStack> m_44906_(Enchantment e, LivingEntity entity) { return m_44839_(e, entity, s -> true); }

    /** The armour's protection points against a source: each enchantment's, summed. */
    public static int m_44856_(Iterable<ItemStack> stacks, net.minecraft.world.damagesource.DamageSource source) {
        int total = 0;
        for (ItemStack stack : stacks)
            for (Map.Entry<Enchantment, Integer> en : m_44831_(stack).entrySet()) total += en.getKey().m_7205_(en.getValue(), source);
        return total;
    }
    public static float m_44833_(ItemStack stack, MobType type) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> en : m_44831_(stack).entrySet()) bonus += en.getKey().m_7335_(en.getValue(), type);
        return bonus;
    }
    /**
     * Minecraft also runs the hurt hooks a second time on the user's main-hand item when the
     * attacker is a player; this stub does not.
     */
    public static void m_44823_(LivingEntity user, Entity attacker) {
        if (user == null) return;
        for (EquipmentSlot slot : EquipmentSlot.values())
            for (Map.Entry<Enchantment, Integer> en : m_44831_(user.m_6844_(slot)).entrySet()) en.getKey().m_7675_(user, attacker, en.getValue());
    }
    /**
     * Minecraft also runs the attack hooks a second time on a player attacker's main-hand item;
     * this stub does not.
     */
    public static void m_44896_(LivingEntity attacker, Entity target) {
        if (attacker == null) return;
        for (EquipmentSlot slot : EquipmentSlot.values())
            for (Map.Entry<Enchantment, Integer> en : m_44831_(attacker.m_6844_(slot)).entrySet()) en.getKey().m_7677_(attacker, target, en.getValue());
    }

    public static int m_44894_(LivingEntity entity) { return m_44836_(Enchantments.f_44980_, entity); }
    public static int m_44914_(LivingEntity entity) { return m_44836_(Enchantments.f_44981_, entity); }
    public static int m_44904_(ItemStack stack) { return m_44843_(Enchantments.f_44953_, stack); }
    public static int m_44916_(ItemStack stack) { return m_44843_(Enchantments.f_44954_, stack); }
    public static boolean m_44920_(ItemStack stack) { return m_44843_(Enchantments.f_44975_, stack) > 0; }
    public static boolean m_44924_(ItemStack stack) { return m_44843_(Enchantments.f_44963_, stack) > 0; }
    public static int m_44928_(ItemStack stack) { return m_44843_(Enchantments.f_44955_, stack); }
    public static int m_44932_(ItemStack stack) { return m_44843_(Enchantments.f_44957_, stack); }

    // ---- enchanting
    /** Level cost shown in enchanting-table slot 0..2 for this many bookshelves. */
    public static int m_220287_(RandomSource random, int slot, int bookcases, ItemStack stack) {
        if (stack.getEnchantmentValue() <= 0) return 0;
        bookcases = Math.min(bookcases, 15);
        int i = random.m_188503_(8) + 1 + (bookcases >> 1) + random.m_188503_(bookcases + 1);
        if (slot == 0) return Math.max(i / 3, 1);
        return slot == 1 ? i * 2 / 3 + 1 : Math.max(i, bookcases * 2);
    }

    public static ItemStack m_220292_(RandomSource random, ItemStack stack, int level, boolean treasure) {
        List<EnchantmentInstance> picks = m_220297_(random, stack, level, treasure);
        boolean book = stack.m_150930_(Items.f_42517_);
        if (book) stack = new ItemStack(Items.f_42690_);
        for (EnchantmentInstance e : picks) {
            if (book) EnchantedBookItem.m_41153_(stack, e);
            else stack.m_41663_(e.f_44947_, e.f_44948_);
        }
        return stack;
    }

    public static List<EnchantmentInstance> m_220297_(RandomSource random, ItemStack stack, int level, boolean treasure) {
        List<EnchantmentInstance> out = new ArrayList<>();
        int value = stack.getEnchantmentValue();
        if (value <= 0) return out;
        level += 1 + random.m_188503_(value / 4 + 1) + random.m_188503_(value / 4 + 1);
        float spread = (random.m_188501_() + random.m_188501_() - 1.0F) * 0.15F;
        level = Math.max(1, Math.round(level + level * spread));
        List<EnchantmentInstance> pool = m_44817_(level, stack, treasure);
        if (pool.isEmpty()) return out;
        out.add(pickWeighted(random, pool));
        while (random.m_188503_(50) <= level) {
            m_44862_(pool, out.get(out.size() - 1));
            if (pool.isEmpty()) break;
            out.add(pickWeighted(random, pool));
            level /= 2;
        }
        return out;
    }

    private static EnchantmentInstance pickWeighted(RandomSource random, List<EnchantmentInstance> pool) {
        int total = 0;
        for (EnchantmentInstance e : pool) total += e.weight();
        int r = random.m_188503_(Math.max(1, total));
        for (EnchantmentInstance e : pool) if ((r -= e.weight()) < 0) return e;
        return pool.get(pool.size() - 1);
    }

    public static void m_44862_(List<EnchantmentInstance> pool, EnchantmentInstance last) {
        pool.removeIf(e -> !last.f_44947_.m_44695_(e.f_44947_));
    }

    public static List<EnchantmentInstance> m_44817_(int level, ItemStack stack, boolean treasure) {
        List<EnchantmentInstance> out = new ArrayList<>();
        boolean book = stack.m_150930_(Items.f_42517_);
        for (Enchantment e : all()) {
            if (e.m_6591_() && !treasure || !e.m_6594_()) continue;
            if (!e.canApplyAtEnchantingTable(stack) && !(book && e.isAllowedOnBooks())) continue;
            for (int l = e.m_6586_(); l > e.m_44702_() - 1; l--)
                if (level >= e.m_6183_(l) && level <= e.m_6175_(l)) { out.add(new EnchantmentInstance(e, l)); break; }
        }
        return out;
    }
}
