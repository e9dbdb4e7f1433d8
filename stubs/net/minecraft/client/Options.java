// Stand-in for Minecraft's Options: the options and key mappings the project reads, kept in memory; the key mappings' keys are read from and saved to options.txt in the game directory (key_<mapping>:<key name> lines; other options are not kept).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean f_92062_;
    public boolean f_92063_;
    public boolean f_92126_;
    private final OptionInstance<HumanoidArm> mainHand = new OptionInstance<>(HumanoidArm.RIGHT);
    public final KeyMapping f_92089_ = key("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    public final KeyMapping f_92090_ = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    /** The movement keys (W, A, S, D): the local player's input follows them each tick. */
    public final KeyMapping keyForward = key("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = key("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping keyBack = key("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = key("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    /** Pick Block (the middle mouse button). */
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
    public KeyMapping[] f_92059_ = {keyForward, keyLeft, keyBack, keyRight, f_92089_, f_92090_, keyPickItem};
    private final File optionsFile;

    public Options(File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
    }

    private static KeyMapping key(String name, int code, String category) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, code, category);
    }

    public OptionInstance<HumanoidArm> m_232107_() {
        return mainHand;
    }

    /** Reads options.txt (if there is one): each key_<mapping> line binds that mapping to the key it names. */
    public void m_92140_() {
        if (!optionsFile.exists()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                for (KeyMapping k : f_92059_) {
                    if (!line.substring(0, colon).equals("key_" + k.m_90860_())) continue;
                    InputConstants.Key key = InputConstants.keyByName(line.substring(colon + 1));
                    if (key != null) k.m_90848_(key);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes options.txt: one key_<mapping>:<key name> line per key mapping. */
    public void m_92169_() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping k : f_92059_) lines.add("key_" + k.m_90860_() + ":" + k.getKey().m_84874_());
        try {
            Files.createDirectories(optionsFile.getAbsoluteFile().getParentFile().toPath());
            Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds a key mapping to a key and saves the options, as the Controls screen does. */
    public void m_92159_(KeyMapping mapping, InputConstants.Key key) {
        mapping.m_90848_(key);
        m_92169_();
    }
}
