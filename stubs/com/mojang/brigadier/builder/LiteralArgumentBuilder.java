// Stand-in for com.mojang.brigadier.builder.LiteralArgumentBuilder: skeleton; members are added as the project uses them.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
