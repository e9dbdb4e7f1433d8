// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException: skeleton; members are added as the project uses them.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
