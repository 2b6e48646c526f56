/*
 * Holds one target block state and one block position, and converts both to and from a compound
 * tag. toNbt and fromNbt must agree on the four keys targetBlockState, blockPosX, blockPosY and
 * blockPosZ.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;

public record BackpackBuildInstructionComponent(BlockState targetBlockState, BlockPos blockPos) {


    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128365_("targetBlockState", NbtUtils.m_129202_(targetBlockState));

        // The position is split into three coordinate entries, one per axis, so fromNbt rebuilds
        // it by reading each axis back under its own key.
        nbt.m_128405_("blockPosX", blockPos.m_123341_());
        nbt.m_128405_("blockPosY", blockPos.m_123342_());
        nbt.m_128405_("blockPosZ", blockPos.m_123343_());

        return nbt;
    }

    public static BackpackBuildInstructionComponent fromNbt(CompoundTag nbt) {
        BlockState blockState = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), nbt.m_128469_("targetBlockState"));

        BlockPos blockPos = new BlockPos(
            nbt.m_128451_("blockPosX"),
            nbt.m_128451_("blockPosY"),
            nbt.m_128451_("blockPosZ")
        );

        return new BackpackBuildInstructionComponent(blockState, blockPos);
    }


}
