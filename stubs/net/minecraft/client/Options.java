// Stand-in for Minecraft's Options: the options and key mappings the project reads, kept in memory (no options file).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean f_92062_;
    public boolean f_92063_;
    public boolean f_92126_;
    private final OptionInstance<HumanoidArm> mainHand = new OptionInstance<>(HumanoidArm.RIGHT);
    public final KeyMapping f_92089_ = key("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final KeyMapping f_92091_ = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public KeyMapping[] f_92059_ = {f_92089_, f_92091_};

    private static KeyMapping key(String name, int code, String category) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, code, category);
    }

    public OptionInstance<HumanoidArm> m_232107_() {
        return mainHand;
    }
}
