// Stand-in for Minecraft's AttributeSupplier: the attributes an entity type starts with and their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    AttributeSupplier(Map<Attribute, Double> bases) {
        this.bases = Map.copyOf(bases);
    }


    Map<Attribute, Double> bases() { return bases; }


    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder() {}

        public Builder(AttributeSupplier from) { bases.putAll(from.bases); }

        public Builder m_22266_(Attribute attribute) { bases.put(attribute, attribute.m_22082_()); return this; }
        public Builder m_22268_(Attribute attribute, double base) { bases.put(attribute, base); return this; }
        public AttributeSupplier m_22265_() { return new AttributeSupplier(bases); }
    }
}
