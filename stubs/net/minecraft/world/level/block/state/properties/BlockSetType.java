// Stand-in for Minecraft's BlockSetType: a named set of door/button/plate behaviour; sounds are not kept.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String f_271253_) {
    public static final BlockSetType f_271198_ = new BlockSetType("oak");
    public static final BlockSetType f_271132_ = new BlockSetType("iron");
    public static final BlockSetType f_271479_ = new BlockSetType("stone");

    public String name() { return f_271253_; }
}
