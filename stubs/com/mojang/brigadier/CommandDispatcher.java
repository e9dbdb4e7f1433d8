// Stand-in for com.mojang.brigadier.CommandDispatcher: skeleton; members are added as the project uses them.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
