// Stand-in for Minecraft's DiggerItem: tiered tool with attack modifiers, mining speed on its block tag, the game's correct-tool test (its mineable tag and tier level) and durability per use.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends TieredItem {
    private final TagKey<Block> blocks;
    protected final float f_40980_;
    private final float attackDamageBaseline;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public DiggerItem(float damage, float speed, Tier tier, TagKey<Block> blocks, Properties props) {
        super(tier, props);
        this.blocks = blocks;
        this.f_40980_ = tier.m_6624_();
        this.attackDamageBaseline = damage + tier.m_6631_();
        this.defaultModifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(f_41374_, "Tool modifier", attackDamageBaseline, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(f_41375_, "Tool modifier", speed, AttributeModifier.Operation.ADDITION));
    }

    @Override public float m_8102_(ItemStack stack, BlockState state) { return blocks != null && state.m_204336_(blocks) ? f_40980_ : 1.0F; }
    @Override public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(2, attacker, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }
    @Override public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (!level.f_46443_ && state.m_60800_(level, pos) != 0.0F) stack.m_41622_(1, miner, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }
    @Override public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) { return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.getAttributeModifiers(slot); }
    /** Right tool: the block is in this tool's mineable tag and does not need a better tier (needs_stone/iron/diamond_tool against the tier's level). */
    @Override public boolean m_8096_(BlockState state) {
        // Forge first asks its TierSortingRegistry when the tier is registered there, and requires
        // the mineable tag as well. This stub always uses these numeric level checks.
        int level = m_43314_().m_6604_();
        if (level < 3 && state.m_204336_(blockTag("needs_diamond_tool"))) return false;
        if (level < 2 && state.m_204336_(blockTag("needs_iron_tool"))) return false;
        if (level < 1 && state.m_204336_(blockTag("needs_stone_tool"))) return false;
        return blocks != null && state.m_204336_(blocks);
    }

    private static TagKey<Block> blockTag(String name) { return TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256747_, new net.minecraft.resources.ResourceLocation("minecraft", name)); }
}
