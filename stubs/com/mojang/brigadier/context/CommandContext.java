// Stand-in for com.mojang.brigadier.context.CommandContext: skeleton; members are added as the project uses them.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
