// Stand-in for com.mojang.brigadier.arguments.IntegerArgumentType: skeleton; members are added as the project uses them.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
