/*
 * Stationary gateway entity that, on the server, emits particles and sends any non-spectator
 * player who comes within radius() of it back to their respawn point. Every tick it checks each
 * player in its level; subclasses can change the trigger distance via radius() and the reaction
 * via onEnter. sendHome falls back to the overworld spawn when the respawn point cannot be used,
 * and raises VoidDeadzone.gatewayPass only for the duration of the teleport.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.voiddepths.VoidDeadzone;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class VoidGatewayEntity extends Entity {
   public static final double RADIUS = 5.0;

   public VoidGatewayEntity(EntityType<?> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.m_20242_(true);
   }

   protected void m_8097_() {
   }

   /**
    * Save and load write nothing, since the gateway holds no fields; a reloaded gateway behaves
    * like a new one.
    */
   protected void m_7378_(CompoundTag tag) {
   }

   protected void m_7380_(CompoundTag tag) {
   }

   public boolean m_6087_() {
      return false;
   }

   /**
    * The argument is a squared distance; 262144 is 512 squared, so clients render the gateway up
    * to 512 blocks away.
    */
   public boolean m_6783_(double distance) {
      return distance < 262144.0;
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   public void m_8119_() {
      super.m_8119_();
      if (this.m_9236_() instanceof ServerLevel level) {
         if (this.f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 4, 3.0, 3.0, 3.0, 0.02);
         }

         // The player list is copied because sendHome can move a player to another level, which
         // would otherwise change the list mid-loop. Distance runs from one block above the player
         // to the gateway's position. Example: a player level with the gateway and 4 blocks off
         // horizontally measures sqrt(16 + 1), about 4.12, and is sent home.
         for (ServerPlayer p : List.copyOf(level.m_6907_())) {
            if (!p.m_5833_() && p.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82554_(this.m_20182_()) <= this.radius()) {
               this.onEnter(p);
            }
         }
      }
   }

   public double visualRadius() {
      return this.radius();
   }

   /**
    * Subclasses override this to change the trigger distance; visualRadius reports the same value.
    */
   protected double radius() {
      return 5.0;
   }

   protected void onEnter(ServerPlayer p) {
      sendHome(p);
   }

   /**
    * Tries the player's respawn level and position first. If either is missing, or no spot is
    * found there, it uses the overworld's shared spawn lifted to the highest motion-blocking,
    * non-leaf block.
    */
   public static void sendHome(ServerPlayer p) {
      ServerLevel home = p.f_8924_.m_129880_(p.m_8963_());
      BlockPos pos = p.m_8961_();
      Vec3 at = null;
      if (home != null && pos != null) {
         at = Player.m_36130_(home, pos, p.m_8962_(), p.m_8964_(), true).orElse(null);
      }

      if (home == null || at == null) {
         home = p.f_8924_.m_129783_();
         BlockPos spawn = home.m_220360_();
         at = Vec3.m_82539_(home.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn));
      }

      // The flag is set only around the teleport and cleared in finally, so an exception during
      // the move cannot leave it raised for later teleports.
      VoidDeadzone.gatewayPass = true;

      try {
         p.m_8999_(home, at.f_82479_, at.f_82480_, at.f_82481_, p.m_146908_(), p.m_146909_());
      } finally {
         VoidDeadzone.gatewayPass = false;
      }

      p.m_183634_();
      home.m_6263_(
         null,
         at.f_82479_,
         at.f_82480_,
         at.f_82481_,
         SoundEvents.f_11860_,
         SoundSource.PLAYERS,
         1.0F,
         1.4F
      );
   }
}
