// Stand-in for Minecraft's MemoryModuleType: a typed key of a brain memory.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.LivingEntity;

public class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> f_26359_ = new MemoryModuleType<>("home");
    public static final MemoryModuleType<GlobalPos> f_26360_ = new MemoryModuleType<>("job_site");
    public static final MemoryModuleType<GlobalPos> f_26361_ = new MemoryModuleType<>("potential_job_site");
    public static final MemoryModuleType<GlobalPos> f_26362_ = new MemoryModuleType<>("meeting_point");
    public static final MemoryModuleType<WalkTarget> f_26370_ = new MemoryModuleType<>("walk_target");
    public static final MemoryModuleType<Object> f_26371_ = new MemoryModuleType<>("look_target");
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<net.minecraft.world.damagesource.DamageSource> f_26381_ = new MemoryModuleType<>("hurt_by");
    public static final MemoryModuleType<UUID> f_26334_ = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<LivingEntity> f_26382_ = new MemoryModuleType<>("hurt_by_entity");
    public static final MemoryModuleType<UUID> f_217778_ = new MemoryModuleType<>("liked_player");

    private final String name;

    public MemoryModuleType(String name) { this.name = name; }

    /**
     * This stub gives the bare name, unlike Minecraft, whose types are registered and print their
     * namespaced registry key.
     */
    @Override public String toString() { return name; }
}
