// Stand-in for com.mojang.datafixers.util.Pair: skeleton; members are added as the project uses them.
package com.mojang.datafixers.util;

public class Pair<T, U> {
}
