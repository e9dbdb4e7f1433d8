// Stand-in for Minecraft's ConstantValue: a fixed loot number.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public final class ConstantValue implements NumberProvider {
    final float value;

    public ConstantValue(float value) { this.value = value; }

    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }
    @Override public float m_142688_(LootContext context) { return value; }
}
