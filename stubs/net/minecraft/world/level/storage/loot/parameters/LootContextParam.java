// Stand-in for Minecraft's LootContextParam: a named, typed key of a loot context.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public class LootContextParam<T> {
    private final ResourceLocation name;

    public LootContextParam(ResourceLocation name) { this.name = name; }

    @Override public String toString() { return "<parameter " + name + ">"; }
}
