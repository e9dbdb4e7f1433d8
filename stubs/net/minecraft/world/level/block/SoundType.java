// Stand-in for Minecraft's SoundType: a block's volume, pitch and sounds (the vanilla sound types the project names; no sounds are played, so their events are not filled).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

/**
 * Every constant has volume and pitch 1 and null sound events, whereas Minecraft's carry real
 * events and some differ in volume or pitch; step, hit and fall sounds have no getter here.
 */
public class SoundType {
    public static final SoundType f_154654_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_154663_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_154677_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_279557_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56711_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56726_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56736_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56740_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56744_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56745_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56747_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56749_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType f_56763_ = new SoundType(1.0F, 1.0F, null, null, null, null, null);

    public final float f_56731_, f_56732_;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.f_56731_ = volume; this.f_56732_ = pitch;
        this.breakSound = breakSound; this.stepSound = stepSound; this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }

    public SoundEvent m_56777_() { return placeSound; }
    public float getVolume() { return f_56731_; }
    public float getPitch() { return f_56732_; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getBreakSound() { return breakSound; }
}
