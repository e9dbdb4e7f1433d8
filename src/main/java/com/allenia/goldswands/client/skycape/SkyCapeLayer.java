/*
 * Draws the sky cape's collar and both shoulder pieces on a player who has a SkyCapeItem in the
 * chest slot, skipping any player for whom m_20145_ returns true. The collar is a baked model
 * part, while the shoulders are hand-built quads given in model pixels and scaled to blocks on
 * output. While the body transform is on the pose stack, that matrix goes to
 * SkyCapeRenderEvents.captureBodyFrame. It is kept only if onRenderPre has already made a Frame
 * for this entity id, and onRenderPost later uses it to run and draw the cloth.
 */
package com.allenia.goldswands.client.skycape;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.items.SkyCapeItem;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the sky cape's collar and shoulder pieces on the player model, and
 * records the body pose so {@link SkyCapeRenderEvents} can simulate and draw the
 * hanging {@link SkyCapeCloth} panel.
 */
public class SkyCapeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

	public static final ResourceLocation TEXTURE = new ResourceLocation("goldswands", "textures/entity/sky_cape.png");

	private static final float OVERHANG = 2F;
	private static final float TOP_Y = -2.6F;
	private static final float HALF_DEPTH = 2.6F;
	private static final float INNER_X = 1.5F;
	/** How far the shoulder piece's side faces drop below its top, at the inner and outer edge. */
	private static final float DROP_INNER = 3.6F;
	private static final float DROP_OUTER = 1F;
	/**
	 * U0..U1 and V0..V1 bound the one texture rectangle that every shoulder face samples.
	 */
	private static final float U0 = 0.875F;
	private static final float U1 = 1F;
	private static final float V0 = 0.625F;
	private static final float V1 = 0.75F;

	private final ModelPart collar;
	/**
	 * Picks the arm width the shoulder pieces cover: 2 pixels when true, 3 when false.
	 */
	private final boolean slim;

	public SkyCapeLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, boolean slim) {
		super(parent);
		this.slim = slim;
		this.collar = createCollar().m_171564_().m_171324_("collar");
	}

	private static LayerDefinition createCollar() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		// Only the bottom, front and back faces of the collar are drawn.
		Set<Direction> faces = EnumSet.of(Direction.DOWN, Direction.NORTH, Direction.SOUTH);

		// A 9x3x5 pixel box centred on x and z, spanning -4.5..4.5 and -2.5..2.5, with its texture
		// taken from (0, 40) of the 64x64 sheet.
		root.m_171599_("collar", CubeListBuilder.m_171558_().m_171514_(0, 40)
				.m_271786_(-4.5F, -1F, -2.5F, 9F, 3F, 5F, faces),
				PartPose.f_171404_);
		return LayerDefinition.m_171565_(mesh, 64, 64);
	}

	private void renderShoulder(PoseStack poseStack, VertexConsumer consumer, int light, boolean right) {
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		Matrix3f normals = poseStack.m_85850_().m_252943_();
		float armWidth = slim ? 2F : 3F;
		// The right shoulder builds toward -x and the left toward +x, so one routine mirrors both
		// sides.
		float side = right ? -1F : 1F;
		float inner = -side * INNER_X;
		// The inner edge crosses INNER_X past the arm's origin toward the body; e.g. a slim right
		// arm gives inner = 1.5 and outer = -(2 + 2) = -4.
		float outer = side * (armWidth + OVERHANG);
		// With TOP_Y = -2.6, the side faces end at 1.0 on the inner edge and -1.6 on the outer
		// edge, so each is a tapered quad.
		float innerDrop = TOP_Y + DROP_INNER;
		float outerDrop = TOP_Y + DROP_OUTER;

		quad(consumer, pose, normals, light, 0F, -1F, 0F,
				inner, TOP_Y, -HALF_DEPTH, outer, TOP_Y, -HALF_DEPTH,
				outer, TOP_Y, HALF_DEPTH, inner, TOP_Y, HALF_DEPTH);

		// Front and back faces sit at z = -2.6 and 2.6, and their normals take the sign of z so
		// each faces outward.
		for (float z : new float[] { -HALF_DEPTH, HALF_DEPTH }) {
			float sign = Math.signum(z);
			quad(consumer, pose, normals, light, 0F, 0F, sign,
					inner, TOP_Y, z, outer, TOP_Y, z,
					outer, outerDrop, z, inner, innerDrop, z);
		}
	}

	private static void quad(VertexConsumer consumer, Matrix4f pose, Matrix3f normals, int light,
			float nx, float ny, float nz,
			float ax, float ay, float az, float bx, float by, float bz,
			float cx, float cy, float cz, float dx, float dy, float dz) {
		// Corners a..d map to (U0,V0), (U1,V0), (U1,V1), (U0,V1), which stretches the same patch
		// over each face whatever its size.
		vertex(consumer, pose, normals, light, nx, ny, nz, ax, ay, az, U0, V0);
		vertex(consumer, pose, normals, light, nx, ny, nz, bx, by, bz, U1, V0);
		vertex(consumer, pose, normals, light, nx, ny, nz, cx, cy, cz, U1, V1);
		vertex(consumer, pose, normals, light, nx, ny, nz, dx, dy, dz, U0, V1);
	}

	private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normals, int light,
			float nx, float ny, float nz, float x, float y, float z, float u, float v) {
		// Positions are divided by 16 to turn pixels into blocks; colour is opaque white, so the
		// texture shows unchanged.
		consumer.m_252986_(pose, x / 16F, y / 16F, z / 16F).m_6122_(255, 255, 255, 255).m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normals, nx, ny, nz).m_5752_();
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
		if (player.m_20145_() || !(player.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof SkyCapeItem)) {
			return;
		}

		VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
		PlayerModel<AbstractClientPlayer> model = m_117386_();

		poseStack.m_85836_();
		// The collar and the captured frame must both use the body transform, so the capture
		// happens before the matching pop.
		model.f_102810_.m_104299_(poseStack);
		// Record the body pose for the cloth simulation, then draw the collar.
		SkyCapeRenderEvents.captureBodyFrame(player, poseStack.m_85850_().m_252922_());
		collar.m_104301_(poseStack, consumer, light, OverlayTexture.f_118083_);
		poseStack.m_85849_();

		poseStack.m_85836_();
		// Each shoulder is drawn under its own arm part's transform, so it follows that arm's
		// pose.
		model.f_102811_.m_104299_(poseStack);
		renderShoulder(poseStack, consumer, light, true);
		poseStack.m_85849_();

		poseStack.m_85836_();
		model.f_102812_.m_104299_(poseStack);
		renderShoulder(poseStack, consumer, light, false);
		poseStack.m_85849_();
	}
}
