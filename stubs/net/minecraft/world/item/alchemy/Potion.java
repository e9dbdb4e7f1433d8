// Stand-in for Minecraft's Potion: a named set of effect instances.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) { this(null, effects); }
    public Potion(String name, MobEffectInstance... effects) { this.name = name; this.effects = List.of(effects); }

    public List<MobEffectInstance> m_43488_() { return effects; }

    /** The translation key of this potion for an item kind ("item.minecraft.potion.effect."). */
    public String m_43492_(String prefix) {
        if (name != null) return prefix + name;
        ResourceLocation id = ForgeRegistries.POTIONS.getKey(this);
        return prefix + (id == null ? "empty" : id.m_135815_());
    }

    /** Potion by id: the registry's, else the vanilla one, else the empty potion. */
    public static Potion m_43489_(String id) {
        ResourceLocation loc = ResourceLocation.m_135820_(id);
        if (loc == null) return Potions.f_43598_;
        Potion p = ForgeRegistries.POTIONS.getValue(loc);
        if (p == null) p = Potions.VANILLA.get(loc);
        return p == null ? Potions.f_43598_ : p;
    }

    /** The id this potion is saved under. */
    public ResourceLocation id() {
        ResourceLocation id = ForgeRegistries.POTIONS.getKey(this);
        if (id != null) return id;
        for (var e : Potions.VANILLA.entrySet()) if (e.getValue() == this) return e.getKey();
        return new ResourceLocation("minecraft", "empty");
    }
}
