// Stand-in for com.mojang.serialization.codecs.RecordCodecBuilder: skeleton; members are added as the project uses them.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
