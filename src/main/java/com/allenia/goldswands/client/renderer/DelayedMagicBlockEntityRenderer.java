/*
 * Shows the count held by a delayed-magic block entity as a number floating above the block. Only
 * a local player who holds the wand in either hand and owns that block sees it. Four early returns
 * gate the draw. After them the pose is pushed, moved to the block centre, turned, and scaled,
 * then the text is drawn centred and the pose is popped.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.block.DelayedMagicBlockEntity;
import com.allenia.goldswands.block.WorldIdentityClientData;
import com.allenia.goldswands.items.DelayedMagicWandItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;

public class DelayedMagicBlockEntityRenderer implements BlockEntityRenderer<DelayedMagicBlockEntity>
{
	private final Font font;

	public DelayedMagicBlockEntityRenderer(BlockEntityRendererProvider.Context context)
	{
		this.font = context.m_173586_();
	}

	@Override
	public void m_6922_(DelayedMagicBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
			int packedLight, int packedOverlay)
	{
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null)
			return;

		if (!holdingWand(player))
			return;

		// Ownership is checked with the player's UUID together with
		// WorldIdentityClientData.worldId, not the UUID alone.
		if (!be.isOwner(player.m_20148_(), WorldIdentityClientData.worldId))
			return;

		int count = be.count();
		if (count <= 0)
			return;

		String text = String.valueOf(count);
		poseStack.m_85836_();
		poseStack.m_85837_(0.5D, 0.35D, 0.5D);
		poseStack.m_252781_(Minecraft.m_91087_()
			.m_91290_()
			.m_253208_());
		// The negative x and y flip the text so it reads upright. The 0.025 factor makes one font
		// unit 1/40 of a block.
		poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
		Matrix4f matrix = poseStack.m_85850_()
			.m_252922_();
		// Starting at minus half the text width centres the text: a width of 12 puts x at -6.
		float x = -this.font.m_92895_(text) / 2.0F;
		// 0xFF55FFFF is an opaque ARGB colour. SEE_THROUGH lets the number show through blocks
		// that stand in front of it.
		this.font.m_271703_(text, x, 0.0F, 0xFF55FFFF, false, matrix, buffers, Font.DisplayMode.SEE_THROUGH, 0, packedLight);
		poseStack.m_85849_();
	}

	@Override
	public boolean m_5932_(DelayedMagicBlockEntity be)
	{
		return true;
	}

	@Override
	public int m_142163_()
	{
		return 48;
	}

	private static boolean holdingWand(Player player)
	{
		return player.m_21205_()
			.m_41720_() instanceof DelayedMagicWandItem
			|| player.m_21206_()
				.m_41720_() instanceof DelayedMagicWandItem;
	}
}
