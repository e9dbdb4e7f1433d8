// Stand-in for Minecraft's BlockSetType: a named set of door/trapdoor/button/plate behaviour with its sounds (kept; no sound is played).
package net.minecraft.world.level.block.state.properties;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

public record BlockSetType(String f_271253_, boolean f_278463_, SoundType f_271288_, SoundEvent f_271518_, SoundEvent f_271201_, SoundEvent f_271328_, SoundEvent f_271380_, SoundEvent f_271525_, SoundEvent f_271237_, SoundEvent f_271108_, SoundEvent f_271470_) {
    public static final BlockSetType f_271198_ = new BlockSetType("oak");
    /**
     * Built with the one-name constructor, iron can be opened by hand here; in the game iron doors
     * and trapdoors cannot be.
     */
    public static final BlockSetType f_271132_ = new BlockSetType("iron");
    public static final BlockSetType f_271479_ = new BlockSetType("stone");

    public BlockSetType(String name) { this(name, true, SoundType.f_56736_, null, null, null, null, null, null, null, null); }

    public String name() { return f_271253_; }
    public boolean canOpenByHand() { return f_278463_; }
}
