// Stand-in for Minecraft's ClientboundBlockUpdatePacket: a block changed on the server (its block entity's update tag travels along).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ClientboundBlockUpdatePacket implements Packet<ClientPacketListener> {
    private final BlockPos pos;
    private final BlockState blockState;
    final @Nullable CompoundTag blockEntityTag;

    public ClientboundBlockUpdatePacket(BlockGetter level, BlockPos pos) {
        this.pos = pos.immutable();
        this.blockState = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        // Minecraft's packet carries only the position and state; block-entity data travels in a
        // separate packet there.
        this.blockEntityTag = be == null ? null : be.getUpdateTag();
    }

    public BlockPos getPos() { return pos; }

    public BlockState getBlockState() { return blockState; }

    public @Nullable CompoundTag getBlockEntityTag() { return blockEntityTag; }

    @Override public void handle(ClientPacketListener listener) { listener.handleBlockUpdate(this); }
}
