// Stand-in for com.mojang.authlib.GameProfile: skeleton; members are added as the project uses them.
package com.mojang.authlib;

public class GameProfile {
}
