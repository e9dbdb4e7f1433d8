// Stand-in for Minecraft's Boat: a ridable entity that drops its boat item; no floating or paddling.
package net.minecraft.world.entity.vehicle;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    public Item m_38369_() { return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "oak_boat")); }

    public enum Type { OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, CHERRY, DARK_OAK, MANGROVE, BAMBOO }
}
