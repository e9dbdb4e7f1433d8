/*
 * Builds the boar mesh on top of the stock quadruped mesh, overriding its head with a larger box
 * plus a snout. Twelve tusk cubes are hung off that head as a child part. The constructor hands
 * the baked root straight to QuadrupedModel, so the overriding part keeps the name head, and the
 * tusks move wherever the head is posed.
 */
package com.allenia.goldswands.client.model;

import com.allenia.goldswands.entity.DracosianBoarEntity;

import net.minecraft.client.model.QuadrupedModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The Dracosian Boar: the stock quadruped mesh (head, body, four legs) with its
 * own head and a pair of tusks under it, so the tusks follow the head's
 * rotation.
 */
public class DracosianBoarModel extends QuadrupedModel<DracosianBoarEntity> {

    public DracosianBoarModel(ModelPart root) {
        super(root, false, 4.0F, 4.0F, 2.0F, 2.0F, 24);
    }

    public static LayerDefinition createBodyLayer() {
        // Body and legs come from the stock mesh built with 6 and no deformation. Only the head is
        // overridden below.
        MeshDefinition mesh = QuadrupedModel.m_170864_(6, CubeDeformation.f_171458_);
        PartDefinition root = mesh.m_171576_();

        // Replaces the quadruped mesh's head: head box plus snout.
        var head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-4.0F, -4.0F, -8.0F, 8.0F, 8.0F, 8.0F, CubeDeformation.f_171458_)
                .m_171514_(16, 16).m_171488_(-2.0F, 0.0F, -9.0F, 4.0F, 3.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 12.0F, -6.0F));

        // Tusks: one on each side of the snout, built from small cubes.
        head.m_171599_("horn", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171488_(3.0F, 3.0F, -11.0F, 1.0F, 1.0F, 3.0F, CubeDeformation.f_171458_)
                .m_171514_(16, 32).m_171488_(3.0F, 2.0F, -12.0F, 1.0F, 1.0F, 1.0F, CubeDeformation.f_171458_)
                .m_171514_(48, 32).m_171488_(3.0F, 3.0F, -12.0F, 1.0F, 1.0F, 1.0F, CubeDeformation.f_171458_)
                .m_171514_(24, 32).m_171488_(2.0F, 3.0F, -9.0F, 1.0F, 1.0F, 1.0F, CubeDeformation.f_171458_)
                .m_171514_(32, 32).m_171488_(3.0F, 1.0F, -13.0F, 1.0F, 1.0F, 1.0F, CubeDeformation.f_171458_)
                .m_171514_(52, 32).m_171488_(3.0F, 2.0F, -13.0F, 1.0F, 1.0F, 1.0F, CubeDeformation.f_171458_)
                .m_171514_(8, 32).m_171488_(-4.0F, 3.0F, -11.0F, 1.0F, 1.0F, 3.0F, CubeDeformation.f_171458_)
                .m_171514_(20, 32).m_171488_(-4.0F, 2.0F, -12.0F, 1.0F, 1.0F, 1.0F, CubeDeformation.f_171458_)
                .m_171514_(28, 32).m_171488_(-3.0F, 3.0F, -9.0F, 1.0F, 1.0F, 1.0F, CubeDeformation.f_171458_)
                .m_171514_(36, 32).m_171488_(-4.0F, 1.0F, -13.0F, 1.0F, 1.0F, 1.0F, CubeDeformation.f_171458_)
                .m_171514_(40, 32).m_171488_(-4.0F, 3.0F, -12.0F, 1.0F, 1.0F, 1.0F, CubeDeformation.f_171458_)
                .m_171514_(44, 32).m_171488_(-4.0F, 2.0F, -13.0F, 1.0F, 1.0F, 1.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The texture is 64x40; all tusk cubes read UVs from row v 32.
        return LayerDefinition.m_171565_(mesh, 64, 40);
    }
}
