// Stand-in for Minecraft's TreeDecoratorType: a registered tree decorator kind with its codec.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import com.mojang.serialization.Codec;

public class TreeDecoratorType<P extends TreeDecorator> {
    private final Codec<P> codec;

    public TreeDecoratorType(Codec<P> codec) { this.codec = codec; }

    public Codec<P> m_70000_() { return codec; }
}
