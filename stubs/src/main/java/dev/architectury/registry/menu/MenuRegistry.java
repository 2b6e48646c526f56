// Stand-in for Architectury's MenuRegistry: extended menu types (the client menu is built from extra data the server wrote) and menu screen factories.
package dev.architectury.registry.menu;

import io.netty.buffer.Unpooled;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuRegistry {
    // Extra data of opened extended menus, in opening order, on its way to the client (in process).
    private static final Queue<FriendlyByteBuf> EXTRA_DATA = new ConcurrentLinkedQueue<>();

    private MenuRegistry() {
    }

    /**
     * Architectury sends the extra data to the client in the open-menu packet. This stub passes it
     * through one process-wide queue instead, so each client menu takes the oldest queued buffer
     * and throws IllegalStateException when none is queued.
     */
    public static <T extends AbstractContainerMenu> MenuType<T> ofExtended(ExtendedMenuTypeFactory<T> factory) {
        return new MenuType<>((id, inventory) -> {
            FriendlyByteBuf buf = EXTRA_DATA.poll();
            if (buf == null) throw new IllegalStateException("Extended menu opened without its extra data");
            return factory.create(id, inventory, buf);
        }, FeatureFlags.VANILLA_SET);
    }

    public static void openExtendedMenu(ServerPlayer player, ExtendedMenuProvider provider) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        provider.saveExtraData(buf);
        EXTRA_DATA.add(buf);
        if (player.openMenu(provider).isEmpty()) EXTRA_DATA.remove(buf);
    }

    public static <H extends AbstractContainerMenu, S extends Screen & MenuAccess<H>> void registerScreenFactory(MenuType<? extends H> type, ScreenFactory<H, S> factory) {
        MenuScreens.register(type, factory::create);
    }

    @FunctionalInterface
    public interface ExtendedMenuTypeFactory<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory, FriendlyByteBuf buf);
    }

    @FunctionalInterface
    public interface ScreenFactory<H extends AbstractContainerMenu, S extends Screen & MenuAccess<H>> {
        S create(H menu, Inventory inventory, Component title);
    }
}
