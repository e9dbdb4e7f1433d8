// Stand-in for Minecraft's ArmorTrim: the trim (material + pattern ids) an armour stack keeps in its "Trim" tag, resolved against the level's registries: a material the registry does not hold gives no trim; patterns (vanilla data, not shipped here) are not checked.
package net.minecraft.world.item.armortrim;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ArmorTrim {
    public static final String f_265915_ = "Trim";
    public static final ResourceKey<Registry<TrimMaterial>> MATERIALS = ResourceKey.m_135788_(new ResourceLocation("minecraft", "trim_material"));
    static final ResourceKey<Registry<TrimPattern>> PATTERNS = ResourceKey.m_135788_(new ResourceLocation("minecraft", "trim_pattern"));

    private final Holder<TrimMaterial> material;
    private final Holder<TrimPattern> pattern;

    public ArmorTrim(Holder<TrimMaterial> material, Holder<TrimPattern> pattern) { this.material = material; this.pattern = pattern; }

    public Holder<TrimMaterial> m_266210_() { return material; }

    public static Optional<ArmorTrim> m_266285_(RegistryAccess access, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(f_265915_, Tag.TAG_COMPOUND)) return Optional.empty();
        CompoundTag trim = tag.m_128469_(f_265915_);
        ResourceLocation m = ResourceLocation.m_135820_(trim.m_128461_("material")), p = ResourceLocation.m_135820_(trim.m_128461_("pattern"));
        if (m == null || p == null) return Optional.empty();
        Optional<Holder.Reference<TrimMaterial>> material = access == null ? Optional.empty() : access.<TrimMaterial>m_175515_(MATERIALS).m_203636_(ResourceKey.m_135785_(MATERIALS, m));
        return material.map(h -> new ArmorTrim(h, holder(access, PATTERNS, p)));
    }

    private static <T> Holder<T> holder(RegistryAccess access, ResourceKey<Registry<T>> registry, ResourceLocation id) {
        Registry<T> reg = access == null ? null : access.<T>m_6632_(registry).orElse(null);
        return new Holder.Reference<>(reg, ResourceKey.m_135785_(registry, id));
    }
}
