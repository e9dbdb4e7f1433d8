// Stand-in for com.mojang.serialization.Dynamic: skeleton; members are added as the project uses them.
package com.mojang.serialization;

public class Dynamic {
}
