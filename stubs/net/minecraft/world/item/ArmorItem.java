// Stand-in for Minecraft's ArmorItem: keeps material, type, defense, toughness and its armour attribute modifiers; wearing is right-click equip.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    private static final Map<Type, UUID> ARMOR_MODIFIER_UUID_PER_TYPE = new EnumMap<>(Map.of(
            Type.BOOTS, UUID.fromString("845DB27C-C624-495F-8C9F-6020A9A58B6B"), Type.LEGGINGS, UUID.fromString("D8499B04-0E66-4726-AB29-64469D734E0D"),
            Type.CHESTPLATE, UUID.fromString("9F3D476D-C118-4544-8365-64846904B48E"), Type.HELMET, UUID.fromString("2AD3F246-FEE1-4E67-B886-69FD380BB150")));

    protected final Type f_265916_;
    protected final ArmorMaterial f_40380_;
    private final int defense;
    private final float toughness;
    protected final float f_40382_;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ArmorItem(ArmorMaterial material, Type type, Properties props) {
        // Registers no dispenser behaviour, unlike Minecraft, whose constructor lets a dispenser
        // put the armour on an entity in front of it.
        super(props.m_41499_(material.m_266425_(type)));
        this.f_40380_ = material; this.f_265916_ = type;
        this.defense = material.m_7366_(type); this.toughness = material.m_6651_(); this.f_40382_ = material.m_6649_();
        UUID id = ARMOR_MODIFIER_UUID_PER_TYPE.get(type);
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        if (f_40382_ > 0) b.put(Attributes.f_22278_, new AttributeModifier(id, "Armor knockback resistance", f_40382_, AttributeModifier.Operation.ADDITION));
        this.modifiers = b.build();
    }

    public Type m_266204_() { return f_265916_; }
    public Type getType() { return m_266204_(); }
    public EquipmentSlot m_40402_() { return f_265916_.m_266308_(); }
    public EquipmentSlot getEquipmentSlot() { return m_40402_(); }
    public ArmorMaterial m_40401_() { return f_40380_; }
    public int m_40404_() { return defense; }
    public float m_40405_() { return toughness; }

    @Override public int getEnchantmentValue() { return f_40380_.m_6646_(); }
    @Override public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return f_40380_.m_6230_().test(repair) || super.isValidRepairItem(stack, repair); }
    @Override public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) { return slot == m_40402_() ? modifiers : super.getAttributeModifiers(slot); }
    @Override public EquipmentSlot getEquipmentSlot(ItemStack stack) { return m_40402_(); }

    /** Right-click puts the armour on when that slot is free (swaps otherwise). */
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        EquipmentSlot slot = m_40402_();
        ItemStack worn = player.m_6844_(slot);
        // No Curse of Binding check and no item-used stat here; Minecraft refuses the swap when
        // the worn piece has that curse and awards the stat on the server.
        if (ItemStack.m_41728_(held, worn)) return InteractionResultHolder.m_19100_(held);
        ItemStack back = worn.m_41619_() ? held : worn.m_278832_();
        player.m_8061_(slot, player.m_150110_().f_35937_ ? held.m_41777_() : held.m_278832_());
        return InteractionResultHolder.m_19092_(back, level.f_46443_);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"), CHESTPLATE(EquipmentSlot.CHEST, "chestplate"), LEGGINGS(EquipmentSlot.LEGS, "leggings"), BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) { this.slot = slot; this.name = name; }

        public EquipmentSlot m_266308_() { return slot; }
        public String m_266355_() { return name; }
        public String getName() { return name; }
    }
}
