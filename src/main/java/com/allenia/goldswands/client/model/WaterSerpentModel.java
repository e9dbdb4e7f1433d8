/*
 * Builds and poses a serpent model: a horned, whiskered head plus ten body segments, each nested
 * under the previous one, on a 64x64 texture. The constructor walks that chain by the names seg0
 * to seg9. animate assigns every head and segment angle outright, blending by sleepBlend between a
 * swimming wave and a coiled rest pose, so no reset step is needed. The angles it sets stay in
 * place until the next call and are what m_7695_ draws from root.
 */
package com.allenia.goldswands.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

/**
 * 水蛇模型: 带角和须的蛇头，十节蛇身带背棘，两对腹侧鳍和尾鳍。
 * 支持沉睡蜷缩姿势。
 */
public class WaterSerpentModel extends Model {

    private static final int SEGMENTS = 10;

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart[] segments = new ModelPart[SEGMENTS];

    public WaterSerpentModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
        this.head = root.m_171324_("head");
        // 每节挂在前一节之下，形成链
        ModelPart parent = root;
        for (int i = 0; i < SEGMENTS; i++) {
            segments[i] = parent.m_171324_("seg" + i);
            parent = segments[i];
        }
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // 蛇头
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
            .m_171514_(0, 0).m_171481_(-3.0F, -2.5F, -8.0F, 6.0F, 5.0F, 8.0F)
            .m_171514_(28, 0).m_171481_(-2.0F, -1.0F, -12.0F, 4.0F, 3.0F, 4.0F),
            PartPose.f_171404_);
        head.m_171599_("horn_l", CubeListBuilder.m_171558_()
            .m_171514_(44, 0).m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F),
            PartPose.m_171423_(2.0F, -2.5F, -4.0F, 0.5F, 0.35F, 0.0F));
        head.m_171599_("horn_r", CubeListBuilder.m_171558_()
            .m_171514_(44, 0).m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F),
            PartPose.m_171423_(-2.0F, -2.5F, -4.0F, 0.5F, -0.35F, 0.0F));
        head.m_171599_("whisker_l", CubeListBuilder.m_171558_()
            .m_171514_(44, 8).m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F),
            PartPose.m_171423_(2.0F, 1.0F, -10.0F, -0.2F, 0.9F, 0.0F));
        head.m_171599_("whisker_r", CubeListBuilder.m_171558_()
            .m_171514_(44, 8).m_171481_(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 6.0F),
            PartPose.m_171423_(-2.0F, 1.0F, -10.0F, -0.2F, -0.9F, 0.0F));

        // 蛇身节 (前六节粗，后四节细)
        PartDefinition parent = root;
        // prevZ is 0 for seg0 and 8 for every later segment. Each segment therefore sits 8 along z
        // from its parent, equal to its box depth, so segments abut.
        float prevZ = 0;
        for (int i = 0; i < SEGMENTS; i++) {
            // Segments 0 to 5 get the 5-wide box and 6 to 9 the 3-wide box. The spine's top moves
            // from -4.5 to -3.5 so its 2-high box rests exactly on either body top, at -2.5 or
            // -1.5.
            boolean thick = i < 6;
            CubeListBuilder cb = CubeListBuilder.m_171558_();
            if (thick) {
                cb.m_171514_(0, 14).m_171481_(-2.5F, -2.5F, 0.0F, 5.0F, 5.0F, 8.0F);
            } else {
                cb.m_171514_(26, 14).m_171481_(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 8.0F);
            }
            // 顶部背棘
            cb.m_171514_(48, 14).m_171481_(-0.5F, thick ? -4.5F : -3.5F, 1.0F, 1.0F, 2.0F, 6.0F);
            
            PartDefinition seg = parent.m_171599_("seg" + i, cb,
                PartPose.m_171419_(0, 0, prevZ));
            
            // 腹侧鳍: 位于第 1 和第 5 节
            if (i == 1 || i == 5) {
                seg.m_171599_("leg_l", CubeListBuilder.m_171558_()
                    .m_171514_(0, 28).m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                    PartPose.m_171423_(2.5F, 1.5F, 4.0F, 0.6F, 0.0F, -0.3F));
                seg.m_171599_("leg_r", CubeListBuilder.m_171558_()
                    .m_171514_(0, 28).m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                    PartPose.m_171423_(-2.5F, 1.5F, 4.0F, 0.6F, 0.0F, 0.3F));
            }
            // 末节加尾鳍
            if (i == SEGMENTS - 1) {
                seg.m_171599_("tail_fin", CubeListBuilder.m_171558_()
                    .m_171514_(10, 28).m_171481_(-0.5F, -2.0F, 0.0F, 1.0F, 4.0F, 6.0F),
                    PartPose.m_171419_(0, 0, 8.0F));
            }
            parent = seg;
            prevZ = 8.0F;
        }

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * @param age 动画时间
     * @param speed 移动速度，速度越快摆动越快
     */
    public void animate(float age, float speed) {
        animate(age, speed, 0.0f);
    }

    /**
     * @param sleepBlend 0=活动状态 1=沉睡伏地
     */
    public void animate(float age, float speed, float sleepBlend) {
        // 摆动频率随速度增加
        float amt = (0.12F + speed * 0.25F);

        // With sleepBlend 0 the head sways by a sine of amplitude 0.12. With sleepBlend 1 it is
        // held at a fixed yaw of -0.4.
        head.f_104204_ = Mth.m_14179_(sleepBlend, Mth.m_14031_(age * amt) * 0.12F, -0.4F);
        head.f_104203_ = Mth.m_14179_(sleepBlend, Mth.m_14031_(age * amt * 0.7F) * 0.06F, 0.0F);

        for (int i = 0; i < SEGMENTS; i++) {
            // 沉睡时躯体蜷缩靠拢
            float coil = 0.5F + 0.03F * i + Mth.m_14031_(age * 0.07F - i * 0.4F) * 0.012F;
            // While swimming, each segment lags 0.7 rad behind the one before with amplitude 0.22,
            // giving a side-to-side wave that travels toward the tail.
            segments[i].f_104204_ = Mth.m_14179_(sleepBlend, Mth.m_14031_(age * amt - i * 0.7F) * 0.22F, coil);
            segments[i].f_104203_ = Mth.m_14179_(sleepBlend, Mth.m_14031_(age * amt * 0.6F - i * 0.5F) * 0.06F, 0.0F);
        }
        // 腹侧鳍：活动时前伸，沉睡时折叠到躯干两侧
        for (int i : new int[] {1, 5}) {
            segments[i].m_171324_("leg_l").f_104203_ = Mth.m_14179_(sleepBlend, 0.6F, 1.5F);
            segments[i].m_171324_("leg_r").f_104203_ = Mth.m_14179_(sleepBlend, 0.6F, 1.5F);
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        // Drawing root covers the head and the whole segment chain, including fins and tail fin.
        root.m_104306_(pose, vc, light, overlay, r, g, b, a);
    }
}
