/*
 * Builds the mod's five key mappings, all in one category and all in the in-game conflict context.
 * The defaults are R for the radial menu, G for dragon breath, Z for mana burst, the right mouse
 * button for casting, and nothing bound for swapping spell books. Each mapping is a single static
 * instance that is shared wherever it is read.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

public class ModKeyBindings {
    /**
     * The first string is the mapping's translation key, and the last is the category key shared
     * by all five mappings.
     */
    public static final KeyMapping RADIAL_MENU = new KeyMapping(
            "key.goldswands.radial_menu",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            "key.categories.goldswands"
    );

    // Unbound by default.
    public static final KeyMapping SWAP_SPELL_BOOK = new KeyMapping(
            "key.goldswands.swap_spell_book",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            -1,
            "key.categories.goldswands"
    );

    // Right mouse button.
    public static final KeyMapping CAST_SPELL = new KeyMapping(
            "key.goldswands.cast_spell",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE,
            1,
            "key.categories.goldswands"
    );

    /**
     * KEYSYM mappings take GLFW key codes, while CAST_SPELL's 1 is a button index under the MOUSE
     * type.
     */
    public static final KeyMapping DRAGON_BREATH = new KeyMapping(
            "key.goldswands.dragon_breath",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.goldswands"
    );

    public static final KeyMapping MANA_BURST = new KeyMapping(
            "key.goldswands.mana_burst",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            "key.categories.goldswands"
    );
}
