// Stand-in for Minecraft's LocalPlayer: the client's own player; each tick its Input (from the movement keys) drives
// its walking and sneaking; messages go to the GUI; closing a container tells the server and closes the screen.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.entity.vehicle.Boat;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;
    public Input input;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
        this.input = new KeyboardInput(minecraft.options);
    }

    /**
     * Only the movement input is read, with a fixed 0.3 sneak factor; vanilla also handles
     * sprinting, flying and item-use slowdown here and raises the factor with Swift Sneak.
     */
    @Override
    public void aiStep() {
        input.tick(isShiftKeyDown(), 0.3F);
        super.aiStep();
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        xxa = input.leftImpulse;
        zza = input.forwardImpulse;
        jumping = input.jumping;
    }

    @Override
    public void rideTick() {
        super.rideTick();
        if (getVehicle() instanceof Boat boat) boat.setInput(input.left, input.right, input.up, input.down);
    }

    @Override
    public boolean isEffectiveAi() { return true; }

    @Override
    public boolean isShiftKeyDown() { return input != null && input.shiftKeyDown; }

    @Override
    public boolean isLocalPlayer() { return true; }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChat().addMessage(message);
    }

    @Override
    public void sendSystemMessage(Component message) { minecraft.gui.getChat().addMessage(message); }

    @Override
    public void closeContainer() {
        connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
