// Stand-in for Forge's FluidType: a fluid's properties (description, physics numbers, sounds, flags) as set by its Properties; movement hooks answer "not handled".
package net.minecraftforge.fluids;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundAction;

public class FluidType {
    private final String descriptionId;
    private final double motionScale;
    private final boolean canPushEntity, canSwim, canDrown, canExtinguish, canConvertToSource, supportsBoating, canHydrate;
    private final float fallDistanceModifier;
    private final BlockPathTypes pathType, adjacentPathType;
    private final Map<SoundAction, SoundEvent> sounds;
    private final int lightLevel, density, temperature, viscosity;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.motionScale = properties.motionScale;
        this.canPushEntity = properties.canPushEntity;
        this.canSwim = properties.canSwim;
        this.canDrown = properties.canDrown;
        this.fallDistanceModifier = properties.fallDistanceModifier;
        this.canExtinguish = properties.canExtinguish;
        this.canConvertToSource = properties.canConvertToSource;
        this.supportsBoating = properties.supportsBoating;
        this.pathType = properties.pathType;
        this.adjacentPathType = properties.adjacentPathType;
        this.sounds = Map.copyOf(properties.sounds);
        this.canHydrate = properties.canHydrate;
        this.lightLevel = properties.lightLevel;
        this.density = properties.density;
        this.temperature = properties.temperature;
        this.viscosity = properties.viscosity;
    }

    /**
     * Returns null when the Properties set no id; Forge's FluidType then builds one from the fluid
     * type's registry name.
     */
    public String getDescriptionId() { return descriptionId; }

    public double motionScale(Entity entity) { return motionScale; }

    public boolean canPushEntity(Entity entity) { return canPushEntity; }

    public boolean canSwim(Entity entity) { return canSwim; }

    public boolean canDrownIn(LivingEntity entity) { return canDrown; }

    public float getFallDistanceModifier(Entity entity) { return fallDistanceModifier; }

    public boolean canExtinguish(Entity entity) { return canExtinguish; }

    public boolean canConvertToSource(FluidState state, net.minecraft.world.level.LevelReader reader, net.minecraft.core.BlockPos pos) { return canConvertToSource; }

    public boolean supportsBoating(net.minecraft.world.entity.vehicle.Boat boat) { return supportsBoating; }

    public boolean canHydrate(Entity entity) { return canHydrate; }

    public BlockPathTypes getBlockPathType() { return pathType; }

    public BlockPathTypes getAdjacentBlockPathType() { return adjacentPathType; }

    public SoundEvent getSound(SoundAction action) { return sounds.get(action); }

    public int getLightLevel() { return lightLevel; }

    public int getDensity() { return density; }

    public int getTemperature() { return temperature; }

    public int getViscosity() { return viscosity; }

    /** True when the fluid type moved the entity itself; the default leaves movement to the game. */
    public boolean move(FluidState state, LivingEntity entity, Vec3 movementVector, double gravity) { return false; }

    /**
     * Empty here; Forge's default slows the item entity's horizontal motion and lifts it slightly,
     * as items float in water.
     */
    public void setItemMovement(ItemEntity entity) {}

    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {}

    @Override
    public String toString() { return "FluidType[" + descriptionId + "]"; }

    public static final class Properties {
        private String descriptionId;
        private double motionScale = 0.014D;
        private boolean canPushEntity = true, canSwim = true, canDrown, canExtinguish, canConvertToSource, supportsBoating, canHydrate;
        private float fallDistanceModifier = 0.5F;
        private BlockPathTypes pathType = BlockPathTypes.WATER, adjacentPathType = BlockPathTypes.WATER_BORDER;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();
        private int lightLevel = 0, density = 1000, temperature = 300, viscosity = 1000;

        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties descriptionId(String v) { descriptionId = v; return this; }

        public Properties motionScale(double v) { motionScale = v; return this; }

        public Properties canPushEntity(boolean v) { canPushEntity = v; return this; }

        public Properties canSwim(boolean v) { canSwim = v; return this; }

        public Properties canDrown(boolean v) { canDrown = v; return this; }

        public Properties fallDistanceModifier(float v) { fallDistanceModifier = v; return this; }

        public Properties canExtinguish(boolean v) { canExtinguish = v; return this; }

        public Properties canConvertToSource(boolean v) { canConvertToSource = v; return this; }

        public Properties supportsBoating(boolean v) { supportsBoating = v; return this; }

        public Properties pathType(BlockPathTypes v) { pathType = v; return this; }

        public Properties adjacentPathType(BlockPathTypes v) { adjacentPathType = v; return this; }

        public Properties sound(SoundAction action, SoundEvent sound) { sounds.put(action, sound); return this; }

        public Properties canHydrate(boolean v) { canHydrate = v; return this; }

        public Properties lightLevel(int v) { lightLevel = v; return this; }

        public Properties density(int v) { density = v; return this; }

        public Properties temperature(int v) { temperature = v; return this; }

        public Properties viscosity(int v) { viscosity = v; return this; }
    }
}
