// Stand-in for Minecraft's Item: keeps its properties (stack size, durability, food, rarity, remainder) and the plain default use/eat/tooltip behaviour; no rendering.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.extensions.IForgeItem;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike, IForgeItem {
    public static final UUID BASE_ATTACK_DAMAGE_UUID = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    public static final UUID BASE_ATTACK_SPEED_UUID = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    protected static final UUID f_41374_ = BASE_ATTACK_DAMAGE_UUID;
    protected static final UUID f_41375_ = BASE_ATTACK_SPEED_UUID;
    /** Block -> its item, filled as block items are made. */
    public static final Map<Block, Item> f_41373_ = new HashMap<>();

    private final int maxStackSize, maxDamage;
    private final boolean fireResistant;
    private final Rarity rarity;
    private final FoodProperties food;
    private final Item craftingRemainingItem;
    /** Id used before/without the registry (vanilla items of {@link Items}). */
    String vanillaName;
    private String descriptionId;

    public Item(Properties p) {
        this.maxStackSize = p.maxStackSize; this.maxDamage = p.maxDamage; this.fireResistant = p.fireResistant;
        this.rarity = p.rarity; this.food = p.food; this.craftingRemainingItem = p.craftingRemainingItem;
    }

    @Override public Item m_5456_() { return this; }

    // ---- identity and names
    public ResourceLocation registryId() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id != null ? id : vanillaName != null ? new ResourceLocation("minecraft", vanillaName) : null;
    }
    public String m_5524_() {
        if (descriptionId == null) { ResourceLocation id = registryId(); if (id == null) return "item.unregistered"; descriptionId = "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'); }
        return descriptionId;
    }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }
    public Component m_7626_(ItemStack stack) { return getName(stack); }
    public Component getName(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }
    @Override public String toString() { ResourceLocation id = registryId(); return id == null ? getClass().getSimpleName() : id.m_135815_(); }

    /** The block's item; a vanilla block without one made yet gets its block item here (same id), as the game registers one per block; air, liquids and fire have none. */
    public static Item m_41439_(Block block) {
        // The game's lookup only reads its block-to-item map and gives air for any block missing
        // from it; this stub also creates and registers items here.
        Item item = f_41373_.get(block);
        if (item != null) return item;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        if (id == null || !"minecraft".equals(id.m_135827_())) return Items.f_41852_;
        item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            if (block.m_49966_().m_60795_() || block instanceof net.minecraft.world.level.block.LiquidBlock || block instanceof net.minecraft.world.level.block.BaseFireBlock) return Items.f_41852_;
            item = new BlockItem(block, new Properties());
            ForgeRegistries.ITEMS.register(id, item);
        }
        f_41373_.put(block, item);
        return item;
    }

    public ItemStack m_7968_() { return new ItemStack(this); }

    // ---- properties
    public int m_41459_() { return getMaxStackSize(); }
    public int getMaxStackSize() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }
    public boolean m_41475_() { return fireResistant; }
    public boolean m_41472_() { return food != null; }
    public FoodProperties m_41473_() { return food; }
    public Item m_41469_() { return craftingRemainingItem; }
    public boolean m_41470_() { return craftingRemainingItem != null; }
    public Rarity m_41460_(ItemStack stack) {
        if (!stack.m_41793_()) return rarity;
        return switch (rarity) { case COMMON, UNCOMMON -> Rarity.RARE; case RARE -> Rarity.EPIC; default -> rarity; };
    }
    /**
     * Forge also requires a repair flag that its Properties can turn off; this stub has no such
     * flag, so every damageable item counts as repairable.
     */
    public boolean isRepairable(ItemStack stack) { return m_41465_(); }

    // ---- behaviour (the SRG member is what the game calls; it goes through the official name, which holds the body)
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return use(level, player, hand); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!m_41472_()) return InteractionResultHolder.m_19098_(stack);
        if (!player.m_36391_(food.m_38747_())) return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }
    public InteractionResult m_6225_(UseOnContext context) { return useOn(context); }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return finishUsingItem(stack, level, entity); }
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return m_41472_() ? entity.m_5584_(level, stack) : stack; }
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { releaseUsing(stack, level, entity, timeLeft); }
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { }
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) { onUseTick(level, entity, stack, remaining); }
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) { }
    public int m_8105_(ItemStack stack) { return getUseDuration(stack); }
    /**
     * Every food takes 32 ticks here, while the game gives food marked as fast 16.
     */
    public int getUseDuration(ItemStack stack) { return m_41472_() ? 32 : 0; }
    /** The game's rule: a use of the crossbow is not finished when its time runs out, but waits for the release. */
    public boolean useOnRelease(ItemStack stack) { return stack.m_150930_(Items.f_42717_); }
    public UseAnim m_6164_(ItemStack stack) { return getUseAnimation(stack); }
    public UseAnim getUseAnimation(ItemStack stack) { return m_41472_() ? UseAnim.EAT : UseAnim.NONE; }
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return hurtEnemy(stack, target, attacker); }
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public boolean m_6813_(ItemStack stack, Level level, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos, LivingEntity miner) { return false; }
    public float m_8102_(ItemStack stack, net.minecraft.world.level.block.state.BlockState state) { return 1.0F; }
    public boolean m_8096_(net.minecraft.world.level.block.state.BlockState state) { return false; }
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return interactLivingEntity(stack, player, target, hand); }
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { inventoryTick(stack, level, entity, slot, selected); }
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { }
    public void m_7836_(ItemStack stack, Level level, Player player) { }
    public void m_142023_(ItemEntity entity) { }
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { appendHoverText(stack, level, tooltip, flag); }
    public void appendHoverText(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { }
    public boolean m_5812_(ItemStack stack) { return isFoil(stack); }
    public boolean isFoil(ItemStack stack) { return stack.m_41793_(); }
    public boolean m_8120_(ItemStack stack) { return isEnchantable(stack); }
    public boolean isEnchantable(ItemStack stack) { return m_41459_() == 1 && m_41465_(); }
    public int m_6473_() { return getEnchantmentValue(); }
    public int getEnchantmentValue() { return 0; }
    public boolean m_6832_(ItemStack stack, ItemStack repair) { return isValidRepairItem(stack, repair); }
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return false; }
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return getAttributeModifiers(slot); }
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) { return ImmutableMultimap.of(); }
    public boolean m_142095_() { return true; }
    public boolean m_142522_(ItemStack stack) { return stack.m_41768_(); }
    public int m_142158_(ItemStack stack) { return Math.round(13.0F - stack.m_41773_() * 13.0F / stack.m_41776_()); }
    public int m_142159_(ItemStack stack) { float f = Math.max(0.0F, (stack.m_41776_() - (float) stack.m_41773_()) / stack.m_41776_()); return java.awt.Color.HSBtoRGB(f / 3.0F, 1.0F, 1.0F) & 0xFFFFFF; }
    public boolean m_142207_(ItemStack stack, Slot slot, ClickAction action, Player player) { return false; }
    public boolean m_142305_(ItemStack stack, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access) { return false; }
    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> m_142422_(ItemStack stack) { return java.util.Optional.empty(); }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) { }

    /** Looks along the player's view for the block it hits (reach 5 blocks, as the game's own helper). */
    protected static BlockHitResult m_41435_(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82490_(5.0D));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
    }

    public static class Properties {
        int maxStackSize = 64, maxDamage;
        boolean fireResistant;
        Rarity rarity = Rarity.COMMON;
        FoodProperties food;
        Item craftingRemainingItem;

        public Properties m_41486_() { fireResistant = true; return this; }
        public Properties m_41487_(int n) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = n; return this;
        }
        public Properties m_41489_(FoodProperties f) { food = f; return this; }
        public Properties m_41495_(Item remainder) { craftingRemainingItem = remainder; return this; }
        public Properties m_41497_(Rarity r) { rarity = r; return this; }
        public Properties m_41499_(int d) { return maxDamage == 0 ? m_41503_(d) : this; }
        public Properties m_41503_(int d) { maxDamage = d; maxStackSize = 1; return this; }
        public Properties durability(int d) { return m_41503_(d); }
    }
}
