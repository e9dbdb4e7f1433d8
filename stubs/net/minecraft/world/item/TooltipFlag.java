// Stand-in for Minecraft's TooltipFlag: normal or advanced tooltips, and creative mode.
package net.minecraft.world.item;

/**
 * Supplies normal and advanced flags, both non-creative, like the vanilla pair.
 */
public interface TooltipFlag {
    TooltipFlag f_256752_ = new Default(false, false);
    TooltipFlag f_256730_ = new Default(true, false);

    boolean m_7050_();
    boolean m_257552_();
    default boolean isAdvanced() { return m_7050_(); }
    default boolean isCreative() { return m_257552_(); }

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override public boolean m_7050_() { return advanced; }
        @Override public boolean m_257552_() { return creative; }
    }
}
