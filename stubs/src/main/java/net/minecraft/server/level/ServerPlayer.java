// Stand-in for Minecraft's ServerPlayer: the server's player; opens/closes menus and sends messages to its client
// through its connection; its position follows the client (movement physics run but the client position is kept).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Menu upkeep, then the player tick (doTick) that the connection runs each tick in Minecraft. */
    @Override
    public void tick() {
        if (invulnerableTime > 0) invulnerableTime--;
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
        doTick();
    }

    /** Runs the living/player tick, then puts the player back where its client placed it. */
    public void doTick() {
        Vec3 pos = position();
        super.tick();
        if (!isPassenger()) setPos(pos);
    }

    /** Falling is judged from the client's movement (doCheckFallDamage), not from the server's own physics. */
    @Override
    protected void checkFallDamage(double dy, boolean onGround) {}

    /** Applies the client's vertical movement and ground state to falling (fall damage on landing). */
    public void doCheckFallDamage(double dy, boolean onGround) { super.checkFallDamage(dy, onGround); }

    @Override
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean randomly, boolean includeThrower) {
        ItemEntity item = super.drop(stack, randomly, includeThrower);
        if (item != null) level().addFreshEntity(item);
        return item;
    }

    private void nextContainerCounter() { containerCounter = containerCounter % 100 + 1; }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        if (connection != null) connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName()));
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (connection != null) connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, actionBar));
    }

    @Override
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }
}
