// Stand-in for com.mojang.serialization.Codec: skeleton; members are added as the project uses them.
package com.mojang.serialization;

public class Codec<T> {
}
