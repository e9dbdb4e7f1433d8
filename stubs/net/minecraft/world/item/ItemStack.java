// Stand-in for Minecraft's ItemStack: keeps item, count, damage and NBT tag (enchantments, display name, damage live in the tag as in the game) and capabilities; routes use/useOn/hurtEnemy/mineBlock/finishUsing to the item; no rendering.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack extends CapabilityProvider<ItemStack> {
    public static final ItemStack f_41583_ = new ItemStack((Void) null);
    public static final ItemStack EMPTY = f_41583_;
    public static final String TAG_ENCH = "Enchantments", TAG_DISPLAY = "display", TAG_DISPLAY_NAME = "Name", TAG_LORE = "Lore", TAG_DAMAGE = "Damage";

    private final Item item;
    private int count;
    private int popTime;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(Holder<Item> item) { this(item.m_203334_(), 1); }
    public ItemStack(ItemLike item, int count) { this(item, count, null); }
    public ItemStack(ItemLike item, int count, CompoundTag capNBT) {
        super(ItemStack.class);
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        deserializeCaps(capNBT);
        if (this.item != null && this.item.m_41465_()) m_41721_(m_41773_());
    }
    private ItemStack(Void empty) { super(ItemStack.class); this.item = null; }
    private ItemStack(CompoundTag saved) {
        super(ItemStack.class);
        this.item = Items.byId(new ResourceLocation(saved.m_128461_("id")));
        this.count = saved.m_128445_("Count");
        // Unlike the game, the loaded tag is not passed to the item's verifyTagAfterLoad, and the
        // damage entry is not rewritten after loading; m_41751_ does both when a tag is set.
        if (saved.m_128425_("tag", Tag.TAG_COMPOUND)) this.tag = saved.m_128469_("tag").m_6426_();
        if (saved.m_128425_("ForgeCaps", Tag.TAG_COMPOUND)) deserializeCaps(saved.m_128469_("ForgeCaps"));
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        try { return new ItemStack(saved); } catch (RuntimeException e) { return f_41583_; }
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = item == null ? new ResourceLocation("minecraft", "air") : item.registryId();
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null && !caps.m_128456_()) out.m_128365_("ForgeCaps", caps);
        return out;
    }
    public CompoundTag serializeNBT() { return m_41739_(new CompoundTag()); }
    public void deserializeNBT(CompoundTag nbt) {
        ItemStack s = m_41712_(nbt);
        this.count = s.count; this.tag = s.tag;
        if (nbt.m_128425_("ForgeCaps", Tag.TAG_COMPOUND)) deserializeCaps(nbt.m_128469_("ForgeCaps"));
    }

    // ---- item and count
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public Item getItem() { return m_41720_(); }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public int getCount() { return m_41613_(); }
    public void m_41764_(int n) { count = n; }
    public void m_41769_(int n) { m_41764_(count + n); }
    public void m_41774_(int n) { m_41769_(-n); }
    public void shrink(int n) { m_41774_(n); }
    public int m_41741_() { return m_41720_().getMaxStackSize(this); }
    public int getMaxStackSize() { return m_41741_(); }
    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); }
    public ItemStack m_41620_(int n) {
        int take = Math.min(n, m_41613_());
        ItemStack out = m_255036_(take);
        m_41774_(take);
        return out;
    }
    public ItemStack m_278832_() {
        if (m_41619_()) return f_41583_;
        ItemStack out = m_41777_();
        m_41764_(0);
        return out;
    }
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack out = new ItemStack(item, count, serializeCaps());
        out.popTime = popTime;
        if (tag != null) out.tag = tag.m_6426_();
        return out;
    }
    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack out = m_41777_();
        out.m_41764_(n);
        return out;
    }

    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public boolean is(Item other) { return m_150930_(other); }
    public boolean m_204117_(TagKey<Item> key) { return ForgeRegistries.ITEMS.tags().getTag(key).contains(m_41720_()); }
    public boolean is(TagKey<Item> key) { return m_204117_(key); }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return !a.m_41619_() && !b.m_41619_() && a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        return java.util.Objects.equals(a.tag, b.tag) && a.areCapsCompatible(b);
    }

    // ---- tag
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND)) return tag.m_128469_(key);
        CompoundTag c = new CompoundTag();
        m_41700_(key, c);
        return c;
    }
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND) ? tag.m_128469_(key) : null; }
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) { tag.m_128473_(key); if (tag.m_128456_()) tag = null; }
    }
    public void m_41751_(CompoundTag t) {
        this.tag = t;
        if (m_41720_().m_41465_()) m_41721_(m_41773_());
        if (t != null) m_41720_().verifyTagAfterLoad(t);
    }
    public void m_41700_(String key, Tag value) { m_41784_().m_128365_(key, value); }

    // ---- damage
    public boolean m_41763_() { return !m_41619_() && m_41776_() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    public boolean isDamaged() { return m_41768_(); }
    /**
     * This reads the tag directly, and m_41721_ writes it directly, where Forge's stack asks the
     * item's getDamage and setDamage, so an item that overrides those is not consulted here.
     */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_(TAG_DAMAGE); }
    public int getDamageValue() { return m_41773_(); }
    public void m_41721_(int d) { m_41784_().m_128405_(TAG_DAMAGE, Math.max(0, d)); }
    public int m_41776_() { return m_41720_().getMaxDamage(this); }
    public int getMaxDamage() { return m_41776_(); }

    /** Adds damage (Unbreaking may skip points); true when the stack is broken by it. */
    public boolean m_220157_(int amount, RandomSource random, ServerPlayer player) {
        if (!m_41763_()) return false;
        if (amount > 0) {
            int unbreaking = EnchantmentHelper.m_44843_(Enchantments.f_44986_, this);
            int skipped = 0;
            for (int i = 0; unbreaking > 0 && i < amount; i++)
                if (net.minecraft.world.item.enchantment.DigDurabilityEnchantment.m_220282_(this, unbreaking, random)) skipped++;
            amount -= skipped;
            if (amount <= 0) return false;
        }
        // The player argument goes unused: at this point the game fires its durability-changed
        // advancement trigger for that player, and this stub does not.
        int d = m_41773_() + amount;
        m_41721_(d);
        return d >= m_41776_();
    }

    /** Wears the stack by amount (the item may change it), breaking it at its durability; hurtAndBreak is the same method under its official name. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_) return;
        if (entity instanceof Player p && p.m_150110_().f_35937_) return;
        if (!m_41763_()) return;
        amount = m_41720_().damageItem(this, amount, entity, onBroken);
        if (m_220157_(amount, entity.m_217043_(), entity instanceof ServerPlayer sp ? sp : null)) {
            onBroken.accept(entity);
            // The game also awards the broken-item stat to a player between this shrink and the
            // damage reset; nothing is awarded here.
            m_41774_(1);
            m_41721_(0);
        }
    }
    public <T extends LivingEntity> void hurtAndBreak(int amount, T entity, Consumer<T> onBroken) { m_41622_(amount, entity, onBroken); }

    // ---- routing to the item
    public InteractionResult m_41661_(UseOnContext ctx) {
        // Unlike the game, there is no adventure-mode placement check before the call and no
        // item-used stat after it.
        InteractionResult r = m_41720_().m_6225_(ctx);
        return r;
    }
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); }
    public ItemStack m_41671_(Level level, LivingEntity entity) { return m_41720_().m_5922_(this, level, entity); }
    public void m_41674_(Level level, LivingEntity entity, int timeLeft) { m_41720_().m_5551_(this, level, entity, timeLeft); }
    public void m_41731_(Level level, LivingEntity entity, int remaining) { m_41720_().m_5929_(level, entity, this, remaining); }
    public void m_41640_(LivingEntity target, Player attacker) {
        // The item's result is dropped: the game awards the item-used stat when hurtEnemy returns
        // true, and this stub awards nothing.
        m_41720_().m_7579_(this, target, attacker);
    }
    public InteractionResult m_41647_(Player player, LivingEntity target, InteractionHand hand) { return m_41720_().m_6880_(this, player, target, hand); }
    /**
     * As with hurtEnemy, the game awards the item-used stat when mineBlock returns true, and this
     * stub ignores the result.
     */
    public void m_41686_(Level level, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos, Player player) { m_41720_().m_6813_(this, level, state, pos, player); }
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
        if (popTime > 0) popTime--;
        if (!m_41619_()) m_41720_().m_6883_(this, level, entity, slot, selected);
    }
    public boolean m_150926_(net.minecraft.world.inventory.Slot slot, net.minecraft.world.inventory.ClickAction action, Player player) { return m_41720_().m_142207_(this, slot, action, player); }
    public boolean m_150932_(ItemStack other, net.minecraft.world.inventory.Slot slot, net.minecraft.world.inventory.ClickAction action, Player player, net.minecraft.world.entity.SlotAccess access) { return m_41720_().m_142305_(this, other, slot, action, player, access); }
    public int m_41779_() { return m_41720_().m_8105_(this); }
    public UseAnim m_41780_() { return m_41720_().m_6164_(this); }
    public boolean m_41614_() { return m_41720_().m_41472_(); }

    // ---- names, rarity, tooltip
    public Component m_41786_() {
        CompoundTag display = m_41737_(TAG_DISPLAY);
        if (display != null && display.m_128425_(TAG_DISPLAY_NAME, Tag.TAG_STRING)) {
            try {
                MutableComponent c = Component.Serializer.m_130701_(display.m_128461_(TAG_DISPLAY_NAME));
                if (c != null) return c;
            } catch (RuntimeException ignored) { }
            display.m_128473_(TAG_DISPLAY_NAME);
        }
        return m_41720_().m_7626_(this);
    }
    public Component getHoverName() { return m_41786_(); }
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41698_(TAG_DISPLAY);
        if (name != null) display.m_128359_(TAG_DISPLAY_NAME, Component.Serializer.m_130703_(name));
        else display.m_128473_(TAG_DISPLAY_NAME);
        return this;
    }
    public void m_41787_() {
        CompoundTag display = m_41737_(TAG_DISPLAY);
        if (display != null) { display.m_128473_(TAG_DISPLAY_NAME); if (display.m_128456_()) m_41749_(TAG_DISPLAY); }
    }
    public boolean m_41788_() { CompoundTag d = m_41737_(TAG_DISPLAY); return d != null && d.m_128425_(TAG_DISPLAY_NAME, Tag.TAG_STRING); }
    public String m_41778_() { return m_41720_().m_5671_(this); }
    public Rarity m_41791_() { return m_41720_().m_41460_(this); }
    public boolean m_41790_() { return m_41720_().m_5812_(this); }

    /**
     * Unlike the game, no hide flags are read, and the attribute-modifier, lore, unbreakable and
     * can-destroy or can-place lines and the advanced id and tag-count lines are never added.
     */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.m_237119_().m_7220_(m_41786_()).m_130940_(m_41791_().f_43022_);
        if (m_41788_()) name.m_130940_(ChatFormatting.ITALIC);
        lines.add(name);
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        if (m_41782_()) m_41709_(lines, m_41785_());
        if (m_41763_() && flag.m_7050_() && m_41768_())
            lines.add(Component.m_237110_("item.durability", m_41776_() - m_41773_(), m_41776_()));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }
    public static void m_41709_(List<Component> lines, ListTag enchantments) {
        for (int i = 0; i < enchantments.size(); i++) {
            CompoundTag e = enchantments.m_128728_(i);
            Enchantment ench = EnchantmentHelper.byId(EnchantmentHelper.m_182446_(e));
            if (ench != null) lines.add(ench.m_44700_(EnchantmentHelper.m_182438_(e)));
        }
    }

    // ---- enchantments (kept in the tag under "Enchantments" as in the game)
    public ListTag m_41785_() { return tag != null ? tag.m_128437_(TAG_ENCH, Tag.TAG_COMPOUND) : new ListTag(); }
    public boolean m_41793_() { return tag != null && tag.m_128425_(TAG_ENCH, Tag.TAG_LIST) && !tag.m_128437_(TAG_ENCH, Tag.TAG_COMPOUND).isEmpty(); }
    public boolean m_41792_() { return m_41720_().m_8120_(this) && !m_41793_(); }
    public boolean isEnchantable() { return m_41792_(); }
    public void m_41663_(Enchantment ench, int level) {
        m_41784_();
        if (!tag.m_128425_(TAG_ENCH, Tag.TAG_LIST)) tag.m_128365_(TAG_ENCH, new ListTag());
        ListTag list = tag.m_128437_(TAG_ENCH, Tag.TAG_COMPOUND);
        list.add(EnchantmentHelper.m_182443_(EnchantmentHelper.m_182432_(ench), (byte) level));
    }
    public void enchant(Enchantment ench, int level) { m_41663_(ench, level); }
    public int getEnchantmentLevel(Enchantment ench) { return m_41720_().getEnchantmentLevel(this, ench); }
    public Map<Enchantment, Integer> getAllEnchantments() { return m_41720_().getAllEnchantments(this); }

    // ---- attributes
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        // An AttributeModifiers list in the stack's tag is not read here, while the game uses it
        // in place of the item's own modifiers when present.
        Multimap<Attribute, AttributeModifier> base = m_41720_().getAttributeModifiers(slot, this);
        ItemAttributeModifierEvent e = new ItemAttributeModifierEvent(this, slot, base);
        MinecraftForge.EVENT_BUS.post(e);
        return e.getModifiers();
    }
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) { return m_41638_(slot); }

    // ---- Forge extensions
    public FoodProperties getFoodProperties(LivingEntity entity) { return m_41720_().getFoodProperties(this, entity); }
    public float getXpRepairRatio() { return m_41720_().getXpRepairRatio(this); }
    public int getEnchantmentValue() { return m_41720_().getEnchantmentValue(this); }
    public ItemStack getCraftingRemainingItem() { return m_41720_().getCraftingRemainingItem(this); }
    public boolean hasCraftingRemainingItem() { return m_41720_().hasCraftingRemainingItem(this); }
    public boolean canApplyAtEnchantingTable(Enchantment ench) { return m_41720_().canApplyAtEnchantingTable(this, ench); }
    public boolean canPerformAction(ToolAction action) { return m_41720_().canPerformAction(this, action); }
    public boolean canEquip(EquipmentSlot slot, Entity entity) { return m_41720_().canEquip(this, slot, entity); }
    public boolean isRepairable() { return m_41720_().isRepairable(this); }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
