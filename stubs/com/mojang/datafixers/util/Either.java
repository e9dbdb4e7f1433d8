// Stand-in for com.mojang.datafixers.util.Either: skeleton; members are added as the project uses them.
package com.mojang.datafixers.util;

public class Either<T, U> {
}
