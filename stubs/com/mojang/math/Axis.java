// Stand-in for com.mojang.math.Axis: skeleton; members are added as the project uses them.
package com.mojang.math;

public enum Axis {
}
