package com.allenia.goldswands.client.skycape;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client event wiring for the sky-cape cloth. Three phases make up a frame:
 *
 * <ol>
 *     <li>{@code Pre}: capture the inverse of the player's base pose.</li>
 *     <li>Model render: {@link SkyCapeLayer} reports the body pose via
 *         {@link #captureBodyFrame}, stored relative to that base.</li>
 *     <li>{@code Post}: the cloth's fixed-step simulation runs with the
 *         player's interpolated render origin, and the cloth is drawn.</li>
 * </ol>
 *
 * <p>Each player keeps their own cloth (UUID-keyed), so concurrent wearers never
 * share simulation state. Wiped on logout.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT)
public final class SkyCapeRenderEvents {

	private SkyCapeRenderEvents() {}

	private static final class Frame {
		final Matrix4f baseInverse = new Matrix4f();
		final Matrix4f bodyToEntity = new Matrix4f();
		boolean hasBody;
	}

	/** Per-render scratch, keyed by entity id. */
	private static final Map<Integer, Frame> FRAMES = new HashMap<>();
	/** Persistent per-player cloth simulations. */
	private static final Map<UUID, SkyCapeCloth> CLOTHS = new HashMap<>();

	@SubscribeEvent
	public static void onRenderPre(RenderPlayerEvent.Pre event) {
		Frame frame = FRAMES.computeIfAbsent(event.getEntity().m_19879_(), id -> new Frame());
		frame.baseInverse.set(event.getPoseStack().m_85850_().m_252922_()).invert();
		frame.hasBody = false;
	}

	/** Called from {@link SkyCapeLayer#m_6494_} with the body frame's model pose. */
	static void captureBodyFrame(AbstractClientPlayer player, Matrix4f bodyPose) {
		Frame frame = FRAMES.get(player.m_19879_());
		if (frame == null) {
			return;
		}
		// Body pose relative to the player's base pose at the start of the render.
		frame.bodyToEntity.set(frame.baseInverse).mul(bodyPose);
		frame.hasBody = true;
	}

	@SubscribeEvent
	public static void onRenderPost(RenderPlayerEvent.Post event) {
		Player player = event.getEntity();
		Frame frame = FRAMES.get(player.m_19879_());
		if (frame == null || !frame.hasBody || !(player instanceof AbstractClientPlayer clientPlayer)) {
			return;
		}
		frame.hasBody = false;

		float partialTicks = event.getPartialTick();
		Vec3 offset = event.getRenderer().m_7860_(clientPlayer, partialTicks);
		// Interpolated render origin, including the renderer's offset.
		double ox = Mth.m_14139_(partialTicks, player.f_19854_, player.m_20185_()) + offset.f_82479_;
		double oy = Mth.m_14139_(partialTicks, player.f_19855_, player.m_20186_()) + offset.f_82480_;
		double oz = Mth.m_14139_(partialTicks, player.f_19856_, player.m_20189_()) + offset.f_82481_;

		double moved = Math.abs(player.m_20185_() - player.f_19854_) + Math.abs(player.m_20189_() - player.f_19856_);
		boolean breeze = !player.m_21255_() && moved < 0.01D;

		SkyCapeCloth cloth = CLOTHS.computeIfAbsent(player.m_20148_(), id -> new SkyCapeCloth());
		cloth.update(frame.bodyToEntity, ox, oy, oz, breeze, player.m_19879_());
		VertexConsumer consumer = event.getMultiBufferSource()
				.m_6299_(RenderType.m_110458_(SkyCapeLayer.TEXTURE));
		cloth.render(event.getPoseStack(), consumer, event.getPackedLight());
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		FRAMES.clear();
		CLOTHS.clear();
	}
}
