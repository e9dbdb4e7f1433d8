/*
 * A looping tickable sound tied to one BaabeeEntity, tracked in a WeakHashMap keyed by the entity.
 * ensurePlaying is the entry point: it keeps a live instance whose mood still matches, otherwise
 * stops the old instance and hands a new one to the sound manager. Each tick the instance follows
 * the baabee, stops itself on removal or a mood flip, and sets pitch and volume from the baabee's
 * motion.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.entity.BaabeeEntity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Looping buzz that follows a baabee. One instance per baabee, looked up by identity;
 * {@link #ensurePlaying} restarts the loop when the calm/angry state changes, since the
 * sound event is chosen once at start.
 */
public class BaabeeBuzzSound extends AbstractTickableSoundInstance {

    private static final Map<BaabeeEntity, WeakReference<BaabeeBuzzSound>> PLAYING = new WeakHashMap<>();

    private final BaabeeEntity baabee;
    private final boolean angry;

    private BaabeeBuzzSound(BaabeeEntity baabee, boolean angry) {
        super(angry ? SoundEvents.f_11690_ : SoundEvents.f_11691_, SoundSource.NEUTRAL,
                SoundInstance.m_235150_());
        this.baabee = baabee;
        this.angry = angry;
        // start at the baabee's position, silent until the first tick sets the volume
        this.f_119575_ = baabee.m_20185_();
        this.f_119576_ = baabee.m_20186_();
        this.f_119577_ = baabee.m_20189_();
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.0f;
    }

    public static void ensurePlaying(BaabeeEntity baabee) {
        // Angry means m_6784_ is above zero. The same test in the tick stops a sound whose mood no
        // longer matches, and the next call here starts the other event.
        boolean angry = baabee.m_6784_() > 0;
        WeakReference<BaabeeBuzzSound> ref = PLAYING.get(baabee);
        BaabeeBuzzSound current = ref == null ? null : ref.get();
        // Repeated calls do nothing while the current instance is still live and its mood matches.
        if (current != null && !current.m_7801_() && current.angry == angry) return;
        if (current != null) current.m_119609_();
        BaabeeBuzzSound sound = new BaabeeBuzzSound(baabee, angry);
        PLAYING.put(baabee, new WeakReference<>(sound));
        Minecraft.m_91087_().m_91106_().m_120372_(sound);
    }

    @Override
    public void m_7788_() {
        if (this.baabee.m_213877_() || (this.baabee.m_6784_() > 0) != this.angry) {
            this.m_119609_();
            return;
        }

        this.f_119575_ = this.baabee.m_20185_();
        this.f_119576_ = this.baabee.m_20186_();
        this.f_119577_ = this.baabee.m_20189_();
        float velocity = (float) this.baabee.m_20184_().m_165924_()
                + (float) Math.abs(this.baabee.m_20184_().f_82480_);
        if (this.baabee.m_20096_()) {
            this.f_119573_ = 0.0f;
        } else {
            // Motion is the horizontal length plus the absolute vertical speed, clamped to 0..0.5
            // before both Mth.m_14179_ calls. Pitch is then scaled by 1.3 or 1.1 depending on
            // m_6162_.
            this.f_119574_ = Mth.m_14179_(Mth.m_14036_(velocity, 0.0f, 0.5f), 0.9f, 1.4f) * (this.baabee.m_6162_() ? 1.3f : 1.1f);
            this.f_119573_ = Mth.m_14179_(Mth.m_14036_(velocity, 0.0f, 0.5f), 0.0f, 0.9f);
        }
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public boolean m_7767_() {
        // Plays only while m_20067_ is false on the baabee.
        return !this.baabee.m_20067_();
    }
}
