// Stand-in for Minecraft's ParticleTypes: the particle types the project names (not drawn), each registered under its field name in lower case; each type's options are read back from a buffer (dust colours, an item stack, a block state by its id).
package net.minecraft.core.particles;

/**
 * Each id given below is the field name in lower case, so SOUL, SOUL_FIRE_FLAME, SWEEP_ATTACK and
 * BLOCK are the only ones that can match Minecraft's own ids such as minecraft:soul, while the
 * rest register as names like minecraft:f_123744_.
 */
public class ParticleTypes {
    public static final SimpleParticleType SOUL = new SimpleParticleType(false);
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType(false);
    public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType(false);
    public static final SimpleParticleType f_123744_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123745_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123746_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123747_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123748_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123749_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123750_ = new SimpleParticleType(false);
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>(false, (t, buf) -> new ItemParticleOption(t, buf.m_130267_()));
    public static final SimpleParticleType f_123753_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123755_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123756_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123758_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123759_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123760_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123763_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123765_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123767_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123769_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123771_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123772_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123774_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123777_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123783_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123784_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123789_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123790_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123792_ = new SimpleParticleType(false);
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(false, (t, buf) -> new BlockParticleOption(t, net.minecraft.world.level.block.Block.m_49803_(buf.m_130242_())));
    public static final SimpleParticleType f_123795_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123796_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123798_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123799_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123800_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123804_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123808_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123809_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(false);
    public static final ParticleType<DustParticleOptions> f_123811_ = new ParticleType<>(false, (t, buf) -> new DustParticleOptions(new org.joml.Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()), buf.readFloat()));
    public static final SimpleParticleType f_123812_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123816_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175821_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175826_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175827_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175828_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175829_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175830_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175833_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175834_ = new SimpleParticleType(false);
    public static final ParticleType<DustColorTransitionOptions> f_175836_ = new ParticleType<>(false, (t, buf) -> {
        org.joml.Vector3f from = new org.joml.Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat());
        float scale = buf.readFloat();
        return new DustColorTransitionOptions(from, new org.joml.Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()), scale);
    });
    public static final SimpleParticleType f_235898_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_235900_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_235902_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_276452_ = new SimpleParticleType(false);
    /**
     * BLOCK is the same object as f_123794_, so the identity set below registers it only once. It
     * goes under block or f_123794_, whichever field getDeclaredFields yields first, and Java
     * leaves that order unspecified.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = f_123794_;

    /** Enters each type into the particle registry once, under minecraft:<field name in lower case>. */
    static {
        // Registration runs when this class is first initialised, not at a game bootstrap. The set
        // is keyed by object identity, so an alias field cannot register a type a second time.
        java.util.Set<Object> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        for (java.lang.reflect.Field f : ParticleTypes.class.getDeclaredFields()) {
            try {
                if (f.get(null) instanceof ParticleType<?> type && seen.add(type))
                    net.minecraftforge.registries.ForgeRegistries.PARTICLE_TYPES.register(new net.minecraft.resources.ResourceLocation("minecraft", f.getName().toLowerCase(java.util.Locale.ROOT)), type);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
