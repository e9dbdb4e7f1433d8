// Stand-in for com.mojang.brigadier.arguments.DoubleArgumentType: skeleton; members are added as the project uses them.
package com.mojang.brigadier.arguments;

public class DoubleArgumentType {
}
