/*
 * Defines and animates a creature model whose head owns two eyes and a chain of four mantle
 * segments ending in two fins. createBodyLayer builds the part tree, and the constructor looks up
 * the same parts by name. m_6973_ zeroes three fields on every part and then adds time-driven
 * waves to them, and m_7695_ draws the head tree. The two tentacle parts hang from the root rather
 * than the head, which is why drawing the head leaves them out.
 */
package com.allenia.goldswands.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.entity.AbyssalMawEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/** The Abyssal Maw: a head with two eyes, a four-segment mantle chain ending in fins, and two
 *  tentacle parts that are exposed for the renderer. */
public class AbyssalMawModel extends EntityModel<AbyssalMawEntity> {
	private final ModelPart head, eye_l, eye_r, mantle1, mantle2, mantle3, mantle4, fin_l, fin_r, tseg, tclub;

	/**
	 * Names must match those given in createBodyLayer, and each lookup follows the same parent
	 * chain, so mantle2 is found under mantle1 and not under head.
	 */
	public AbyssalMawModel(ModelPart root) {
		this.head = root.m_171324_("head");
		this.eye_l = head.m_171324_("eye_l");
		this.eye_r = head.m_171324_("eye_r");
		this.mantle1 = head.m_171324_("mantle1");
		this.mantle2 = mantle1.m_171324_("mantle2");
		this.mantle3 = mantle2.m_171324_("mantle3");
		this.mantle4 = mantle3.m_171324_("mantle4");
		this.fin_l = mantle4.m_171324_("fin_l");
		this.fin_r = mantle4.m_171324_("fin_r");
		this.tseg = root.m_171324_("tseg");
		this.tclub = root.m_171324_("tclub");
	}

	/** Texture 256x128. */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		// The head's pivot is at y 14, and its main box spans x -8 to 8 and z -6 to 6. Those edges
		// are where the eyes (x ±8) and mantle1 (z 6) attach.
		PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
				.m_171514_(0, 36).m_171481_(-8F, -7F, -6F, 16F, 14F, 12F)
				.m_171514_(100, 36).m_171481_(-9F, -8F, -7F, 18F, 16F, 2F)
				.m_171514_(148, 62).m_171481_(-2F, 3F, -11F, 4F, 4F, 5F),
			PartPose.m_171423_(0F, 14F, 0F, 0F, 0F, 0F));
		head.m_171599_("eye_l", CubeListBuilder.m_171558_()
			.m_171514_(88, 62).m_171481_(-1F, -3F, -3F, 3F, 6F, 6F),
			PartPose.m_171423_(8F, -2F, -1F, 0F, 0F, 0F));
		head.m_171599_("eye_r", CubeListBuilder.m_171558_()
			.m_171514_(106, 62).m_171481_(-2F, -3F, -3F, 3F, 6F, 6F),
			PartPose.m_171423_(-8F, -2F, -1F, 0F, 0F, 0F));
		// Each mantle segment's pivot sits at its parent's box length along z (20, 20, 18), so the
		// segments join end to end and each box starts at its own z 0.
		PartDefinition m1 = head.m_171599_("mantle1", CubeListBuilder.m_171558_()
			.m_171514_(0, 0).m_171481_(-9F, -8F, 0F, 18F, 16F, 20F), PartPose.m_171423_(0F, -1F, 6F, 0F, 0F, 0F));
		PartDefinition m2 = m1.m_171599_("mantle2", CubeListBuilder.m_171558_()
			.m_171514_(76, 0).m_171481_(-8F, -7F, 0F, 16F, 14F, 20F), PartPose.m_171423_(0F, 0F, 20F, 0F, 0F, 0F));
		PartDefinition m3 = m2.m_171599_("mantle3", CubeListBuilder.m_171558_()
			.m_171514_(148, 0).m_171481_(-6F, -5F, 0F, 12F, 10F, 18F), PartPose.m_171423_(0F, 0F, 20F, 0F, 0F, 0F));
		PartDefinition m4 = m3.m_171599_("mantle4", CubeListBuilder.m_171558_()
			.m_171514_(56, 36).m_171481_(-4F, -3F, 0F, 8F, 6F, 14F), PartPose.m_171423_(0F, 0F, 18F, 0F, 0F, 0F));
		// The fin hinges at x ±4 match mantle4's half-width. fin_l's box runs from 0 to 14 and
		// fin_r's from -14 to 0, so both fins extend outward from the hinge.
		m4.m_171599_("fin_l", CubeListBuilder.m_171558_().m_171514_(140, 36).m_171481_(0F, 0F, -2F, 14F, 1F, 16F),
			PartPose.m_171423_(4F, 0F, 0F, 0F, 0F, 0F));
		m4.m_171599_("fin_r", CubeListBuilder.m_171558_().m_171514_(0, 62).m_171481_(-14F, 0F, -2F, 14F, 1F, 16F),
			PartPose.m_171423_(-4F, 0F, 0F, 0F, 0F, 0F));
		// Both tentacle parts sit at the root with a zero pose, outside the head tree.
		root.m_171599_("tseg", CubeListBuilder.m_171558_().m_171514_(124, 62).m_171481_(-2F, -2F, 0F, 4F, 4F, 8F),
			PartPose.m_171423_(0F, 0F, 0F, 0F, 0F, 0F));
		root.m_171599_("tclub", CubeListBuilder.m_171558_().m_171514_(60, 62).m_171481_(-3F, -3F, 0F, 6F, 6F, 8F),
			PartPose.m_171423_(0F, 0F, 0F, 0F, 0F, 0F));
		return LayerDefinition.m_171565_(mesh, 256, 128);
	}

	private void resetPose() {
		// m_6973_ only adds to these fields, so zeroing them first makes each pose depend on age
		// alone rather than on earlier calls.
		head.f_104203_ = 0F; head.f_104204_ = 0F; head.f_104205_ = 0F;
		eye_l.f_104203_ = 0F; eye_l.f_104204_ = 0F; eye_l.f_104205_ = 0F;
		eye_r.f_104203_ = 0F; eye_r.f_104204_ = 0F; eye_r.f_104205_ = 0F;
		mantle1.f_104203_ = 0F; mantle1.f_104204_ = 0F; mantle1.f_104205_ = 0F;
		mantle2.f_104203_ = 0F; mantle2.f_104204_ = 0F; mantle2.f_104205_ = 0F;
		mantle3.f_104203_ = 0F; mantle3.f_104204_ = 0F; mantle3.f_104205_ = 0F;
		mantle4.f_104203_ = 0F; mantle4.f_104204_ = 0F; mantle4.f_104205_ = 0F;
		fin_l.f_104203_ = 0F; fin_l.f_104204_ = 0F; fin_l.f_104205_ = 0F;
		fin_r.f_104203_ = 0F; fin_r.f_104204_ = 0F; fin_r.f_104205_ = 0F;
		tseg.f_104203_ = 0F; tseg.f_104204_ = 0F; tseg.f_104205_ = 0F;
		tclub.f_104203_ = 0F; tclub.f_104204_ = 0F; tclub.f_104205_ = 0F;
	}

	/** The tentacle parts; they are not drawn by this model's render method. */
	public ModelPart tseg() { return tseg; }
	public ModelPart tclub() { return tclub; }

	@Override
	public void m_6973_(AbyssalMawEntity e, float limbSwing, float limbSwingAmount, float age, float netHeadYaw, float headPitch) {
		resetPose();
		// Sequential undulation walking down the mantle.
		mantle1.f_104203_ += Mth.m_14031_(age * 0.05F) * 0.03F;
		mantle2.f_104203_ += Mth.m_14031_(age * 0.05F - 0.8F) * 0.05F;
		mantle3.f_104203_ += Mth.m_14031_(age * 0.05F - 1.6F) * 0.07F;
		mantle4.f_104203_ += Mth.m_14031_(age * 0.05F - 2.4F) * 0.09F;
		// A second, slower wave with a phase lag of 1.0 drives the middle two segments on another
		// field.
		mantle2.f_104204_ += Mth.m_14031_(age * 0.03F) * 0.03F;
		mantle3.f_104204_ += Mth.m_14031_(age * 0.03F - 1.0F) * 0.05F;
		// Fins flutter.
		fin_l.f_104205_ += Mth.m_14031_(age * 0.12F) * 0.35F;
		// fin_r takes the negated value of fin_l's wave, so the two fins move as mirror images.
		fin_r.f_104205_ -= Mth.m_14031_(age * 0.12F) * 0.35F;
		// Eyes drift.
		eye_l.f_104204_ += Mth.m_14031_(age * 0.02F) * 0.2F;
		// The phase offset of 1.0 keeps the two eyes from moving in step.
		eye_r.f_104204_ += Mth.m_14031_(age * 0.02F + 1.0F) * 0.2F;
	}

	@Override
	public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
		// Drawing the head also draws its child parts: the eyes, the mantle chain and the fins.
		head.m_104306_(pose, buffer, light, overlay, r, g, b, a);
	}
}
