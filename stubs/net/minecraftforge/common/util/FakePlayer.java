// Stand-in for Forge's FakePlayer: a server player with no client; it sends and receives nothing and cannot be hurt.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) { super(level.m_7654_(), level, name); }

    @Override
    public void m_5661_(Component chatComponent, boolean actionBar) {}

    @Override
    public boolean m_6673_(DamageSource source) { return true; }

    @Override
    public void m_8119_() {}
}
