// Stand-in for Minecraft's PotionUtils: the potion and custom effects a stack holds, kept in its "Potion"/"CustomPotionEffects" tags; colour mixing of effects.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    public static final String f_151255_ = "CustomPotionEffects", f_151257_ = "Potion";

    public static Potion m_43579_(ItemStack stack) { return m_43577_(stack.m_41783_()); }
    public static Potion m_43577_(CompoundTag tag) { return tag == null ? Potions.f_43598_ : Potion.m_43489_(tag.m_128461_(f_151257_)); }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        if (potion == Potions.f_43598_) stack.m_41749_(f_151257_);
        else stack.m_41784_().m_128359_(f_151257_, potion.id().toString());
        return stack;
    }

    public static List<MobEffectInstance> m_43571_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        List<MobEffectInstance> out = new ArrayList<>(m_43577_(tag).m_43488_());
        if (tag != null && tag.m_128425_(f_151255_, Tag.TAG_LIST)) {
            ListTag list = tag.m_128437_(f_151255_, Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance e = MobEffectInstance.m_19560_(list.m_128728_(i));
                if (e != null) out.add(e);
            }
        }
        return out;
    }
    public static List<MobEffectInstance> m_43547_(ItemStack stack) { return m_43571_(stack); }

    /** The mixed colour of the effects (the plain water colour when none). */
    public static int m_43564_(Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) return 3694022;
        float r = 0, g = 0, b = 0; int n = 0;
        for (MobEffectInstance e : effects) {
            if (!e.m_19571_()) continue;
            int c = e.m_19544_().m_19484_();
            int w = e.m_19564_() + 1;
            r += w * (c >> 16 & 255) / 255.0F; g += w * (c >> 8 & 255) / 255.0F; b += w * (c & 255) / 255.0F; n += w;
        }
        if (n == 0) return 0;
        return (int) (r / n * 255.0F) << 16 | (int) (g / n * 255.0F) << 8 | (int) (b / n * 255.0F);
    }
}
