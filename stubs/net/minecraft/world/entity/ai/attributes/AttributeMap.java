// Stand-in for Minecraft's AttributeMap: the attribute instances of one entity, made from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.bases().forEach((a, base) -> {
            // Changes go to a no-op, so no attribute is marked for syncing; the game's map
            // collects changed client-synced attributes.
            AttributeInstance inst = new AttributeInstance(a, i -> {});
            inst.m_22100_(base);
            instances.put(a, inst);
        });
    }

    @Nullable public AttributeInstance m_22146_(Attribute attribute) { return instances.get(attribute); }

    public void m_22178_(com.google.common.collect.Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = instances.get(a);
            if (inst != null) { inst.m_22120_(m.m_22209_()); inst.m_22125_(m); }
        });
    }

    public void m_22161_(com.google.common.collect.Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = instances.get(a);
            if (inst != null) inst.m_22120_(m.m_22209_());
        });
    }

    /** Saves base values and permanent modifiers, keyed by the attribute's description id. */
    public ListTag m_22180_() {
        ListTag list = new ListTag();
        instances.forEach((a, inst) -> {
            CompoundTag t = new CompoundTag();
            // The description id is written here and matched on load below; the game uses the
            // attribute's registry name for both.
            t.m_128359_("Name", a.m_22087_());
            t.m_128347_("Base", inst.m_22115_());
            ListTag mods = new ListTag();
            for (AttributeModifier m : inst.permanentModifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("UUID", m.m_22209_());
                mt.m_128359_("Name", m.m_22214_());
                mt.m_128347_("Amount", m.m_22218_());
                mt.m_128405_("Operation", m.m_22217_().m_22235_());
                mods.add(mt);
            }
            if (!mods.isEmpty()) t.m_128365_("Modifiers", mods);
            list.add(t);
        });
        return list;
    }

    public void m_22168_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            for (Map.Entry<Attribute, AttributeInstance> e : instances.entrySet()) {
                if (!e.getKey().m_22087_().equals(t.m_128461_("Name"))) continue;
                AttributeInstance inst = e.getValue();
                inst.m_22100_(t.m_128459_("Base"));
                ListTag mods = t.m_128437_("Modifiers", 10);
                for (int j = 0; j < mods.size(); j++) {
                    CompoundTag mt = mods.m_128728_(j);
                    AttributeModifier m = new AttributeModifier(mt.m_128342_("UUID"), mt.m_128461_("Name"), mt.m_128459_("Amount"), AttributeModifier.Operation.m_22236_(mt.m_128451_("Operation")));
                    inst.m_22120_(m.m_22209_());
                    inst.m_22118_(m);
                }
            }
        }
    }
}
