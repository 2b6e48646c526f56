/*
 * Draws block outline overlays into the world just before renderLevel invokes
 * DebugRenderer.render. These are pale-yellow boxes where block-operation replication would build,
 * blue boxes for queued build instructions, and green or red boxes for a platform placement
 * preview. Every box goes through renderBlockPreview, which translates by the negative camera
 * position, turns off the depth test, turns on blending and draws the same cube twice: once with
 * FTechRenderTypes.ARM_PREVIEW_LINES and once with RenderType.m_110504_(). Both render passes
 * share the buffer source taken from m_110104_.
 */
package uk.co.pelnonia.ftech_equipment.forge.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.forge.client.render.FTechRenderTypes;
import uk.co.pelnonia.ftech_equipment.platform_block.client.PlatformPlacementPreview;

@Mixin(LevelRenderer.class)
public class LevelRenderMixin {
	@Inject(method="renderLevel", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/debug/DebugRenderer;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;DDD)V"))
	private void renderOverlay(
		PoseStack poseStack,
		float partialTick,
		long finishNanoTime,
		boolean renderBlockOutline,
		Camera camera,
		GameRenderer gameRenderer,
		LightTexture lightTexture,
		Matrix4f matrix4f,
		CallbackInfo ci
	){
		MultiBufferSource.BufferSource bufferSource = Minecraft.m_91087_().m_91269_().m_110104_();

		// The two passes are independent: each returns early on its own checks, so either can draw
		// nothing without affecting the other.
		renderBuildInstructionWireframes(poseStack, bufferSource);
		renderPlatformPlacementPreview(poseStack, bufferSource);
	}

	private void renderPlatformPlacementPreview(PoseStack poseStack, MultiBufferSource multiBufferSource) {
		Minecraft client = Minecraft.m_91087_();
		LocalPlayer player = client.f_91074_;
		ClientLevel world = client.f_91073_;

		// Nothing is drawn until both a local player and a client level exist.
		if (player == null || world == null) {
			return;
		}

		PlatformPlacementPreview.Preview preview = PlatformPlacementPreview.get();
		if (preview == null) {
			return;
		}

		// Each preview position is green when PlatformPlacementPreview reports it placeable, and
		// red otherwise.
		for (BlockPos pos : preview.positions()) {
			if (PlatformPlacementPreview.isPositionPlaceable(pos)) {
				renderBlockPreview(poseStack, multiBufferSource, pos, 0.3f, 1f, 0.4f);
			} else {
				renderBlockPreview(poseStack, multiBufferSource, pos, 1f, 0.3f, 0.3f);
			}
		}
	}

	private void renderBuildInstructionWireframes(PoseStack poseStack, MultiBufferSource multiBufferSource) {
		Minecraft client = Minecraft.m_91087_();
		LocalPlayer player = client.f_91074_;
		ClientLevel world = client.f_91073_;

		if (player == null || world == null) {
			return;
		}

		ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);

		if(backpack == null){
			return;
		}
		// Without the block-operations upgrade, or with replicate params disabled, this method
		// draws neither replication boxes nor instruction boxes.
		if(!BackpackItem.hasUpgrade(backpack, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get())){
			return;
		}

		BackpackBuildInstructionsReplicateParamsComponent params = BackpackItem.getReplicateParams(player);
		if(!params.enabled()){
			return;
		}

		List<BackpackBuildInstructionComponent> backpackBuildInstructionComponents = BackpackItem.getBuildInstructions(backpack);

		boolean hasQueueUpgrade = BackpackItem.hasUpgrade(backpack, FTechEquipment.QUEUE_UPGRADE_ITEM.get());
		boolean hasDrills = BackpackItem.hasAnyDrills(backpack);
		boolean holdingBlockItem = player.m_21093_(itemStack -> itemStack.m_41720_() instanceof BlockItem);
		// The replication preview needs either a BlockItem matched through m_21093_ or any drill.
		// It is then shown only with the queue upgrade, or while no build instructions are
		// pending.
		if(holdingBlockItem || hasDrills){
			boolean showPreview = hasQueueUpgrade || backpackBuildInstructionComponents.isEmpty();

			if(showPreview){
				HitResult baseHitResult = client.f_91077_;
				if(baseHitResult != null && baseHitResult.m_6662_() == HitResult.Type.BLOCK) {
					BlockHitResult hitResult = (BlockHitResult) baseHitResult;
					BlockPos blockPos = hitResult.m_82425_();
					// With a block item in hand and the targeted state failing m_247087_, the base
					// position moves off the targeted block toward the hit face m_82434_. With
					// only drills, the base stays on the targeted block.
					if(holdingBlockItem && !world.m_8055_(blockPos).m_247087_()) {
						blockPos = blockPos.m_121945_(hitResult.m_82434_());
					}

					List<BlockPos> additionalPositionsToBuildAt = BackpackItem.getReplicateBlocks(
						blockPos,
						player
					);

					for (BlockPos replicatePos : additionalPositionsToBuildAt) {
						renderBlockPreview(poseStack, multiBufferSource, replicatePos, 1f, 1f, 0.5f);
					}
				}
			}
		}

		// Queued instructions are drawn whatever the player holds, after any replication preview.
		for(BackpackBuildInstructionComponent backpackBuildInstructionComponent : backpackBuildInstructionComponents){
			renderBlockPreview(poseStack, multiBufferSource, backpackBuildInstructionComponent.blockPos(), 0.3f, 0.3f, 1f);
		}
	}

	private void renderBlockPreview(
			PoseStack poseStack,
			MultiBufferSource multiBufferSource,
			BlockPos blockPos,
			float r, float g, float b
	) {
		Minecraft client = Minecraft.m_91087_();
		// The camera translation is pushed here and popped at the end, so it does not carry into
		// later rendering.
		poseStack.m_85836_();

		Camera cam = client.f_91063_.m_109153_();
		poseStack.m_85837_(
			-cam.m_90583_().f_82479_,
			-cam.m_90583_().f_82480_,
			-cam.m_90583_().f_82481_
		);

		// Depth testing is off while the boxes are drawn. Afterwards the state is set to depth on
		// and blend off, whatever it was before.
		RenderSystem.disableDepthTest();
		RenderSystem.enableBlend();

		// Example: a block at (10, 64, -3) gives a cube from (10.025, 64.025, -2.975) with side
		// 0.95, so the box sits just inside the block's edges.
		float eps = 0.025f;
		float x0 = blockPos.m_123341_() + eps;
		float y0 = blockPos.m_123342_() + eps;
		float z0 = blockPos.m_123343_() + eps;
		float size = 1f - eps * 2f;
		float a = 0.4f;

		renderWireframeCube(multiBufferSource,
				poseStack, x0, y0, z0, size, r, g, b, a,
				FTechRenderTypes.ARM_PREVIEW_LINES);
		renderWireframeCube(multiBufferSource,
				poseStack, x0, y0, z0, size, r, g, b, a,
				RenderType.m_110504_());

		RenderSystem.enableDepthTest();
		RenderSystem.disableBlend();

		poseStack.m_85849_();
	}

	private void renderWireframeCube(
			MultiBufferSource multiBufferSource,
			PoseStack ms,
			float x,float y,float z,float s,
			float r,float g,float b,float a,
			RenderType rt
	) {
		// Each edge becomes one two-vertex line on the buffer for rt: four at the bottom face,
		// four at the top face and four vertical.
		VertexConsumer vc = multiBufferSource.m_6299_(rt);
		PoseStack.Pose pose = ms.m_85850_();

		float x2 = x+s, y2 = y+s, z2 = z+s;

		// bottom
		line(vc,pose, x,y,z,  x2,y,z,  r,g,b,a);
		line(vc,pose, x2,y,z, x2,y,z2, r,g,b,a);
		line(vc,pose, x2,y,z2,x,y,z2,  r,g,b,a);
		line(vc,pose, x,y,z2,  x,y,z,  r,g,b,a);

		// top
		line(vc,pose, x,y2,z,   x2,y2,z,  r,g,b,a);
		line(vc,pose, x2,y2,z,  x2,y2,z2, r,g,b,a);
		line(vc,pose, x2,y2,z2, x,y2,z2,  r,g,b,a);
		line(vc,pose, x,y2,z2,  x,y2,z,   r,g,b,a);

		// vertical (bottom -> top)
		line(vc,pose, x,y,z,     x,y2,z,   r,g,b,a);
		line(vc,pose, x2,y,z,    x2,y2,z,  r,g,b,a);
		line(vc,pose, x2,y,z2,   x2,y2,z2, r,g,b,a);
		line(vc,pose, x,y,z2,    x,y2,z2,  r,g,b,a);
	}

	private void line(
			VertexConsumer vc,
			PoseStack.Pose pose,
			float x1,float y1,float z1,
			float x2,float y2,float z2,
			float r,float g,float b,float a
	) {
		// The normalised edge direction is used as the normal for both vertices. For example, an
		// edge from (0,0,0) to (0.95,0,0) gives (1,0,0), while a zero-length edge keeps (0,0,0)
		// instead of dividing by zero.
		float nx = x2-x1, ny = y2-y1, nz = z2-z1;
		float len = (float)Math.sqrt(nx*nx + ny*ny + nz*nz);
		if (len > 0) {
			nx/=len; ny/=len; nz/=len;
		}

		vc.m_252986_(pose.m_252922_(), x1, y1, z1)
				.m_85950_(r,g,b,a)
				.m_252939_(pose.m_252943_(), nx, ny, nz)
				.m_5752_();

		vc.m_252986_(pose.m_252922_(), x2, y2, z2)
				.m_85950_(r,g,b,a)
				.m_252939_(pose.m_252943_(), nx, ny, nz)
				.m_5752_();
	}
}
