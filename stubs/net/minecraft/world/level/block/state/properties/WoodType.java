// Stand-in for Minecraft's WoodType: a named wood type with its block set type; register keeps it in the known list.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public record WoodType(String f_61839_, BlockSetType f_271340_) {
    private static final List<WoodType> VALUES = new ArrayList<>();
    public static final WoodType f_61830_ = m_61844_(new WoodType("oak", BlockSetType.f_271198_));

    public String name() { return f_61839_; }
    public BlockSetType setType() { return f_271340_; }
    public static WoodType m_61844_(WoodType type) { VALUES.add(type); return type; }
    public static WoodType register(WoodType type) { return m_61844_(type); }
}
