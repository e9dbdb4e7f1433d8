// Stand-in for Brigadier's Message: a text shown to the player; keeps its string.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
