// Stand-in for Minecraft's client: the singleton (set when the runtime creates it) holding the player, the client level,
// the open screen, options, font, window, GUI, sound manager and renderers; tick() runs one client tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer(new BlockEntityWithoutLevelRenderer());
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    @Nullable public HitResult hitResult;
    private boolean pause;
    /** Ticks elapsed since the previous frame: the stand-in draws frames one game tick apart. */
    private final float deltaFrameTime = 1.0F;

    public Minecraft() {
        instance = this;
        gameRenderer = new GameRenderer(this);
        levelRenderer = new LevelRenderer(this, renderBuffers);
        resizeDisplay();
    }

    public static Minecraft getInstance() { return instance; }

    /** One client tick: the open screen, the level's entities (the local player reads its input there), then sounds. */
    public void tick() {
        pause = screen != null && screen.isPauseScreen();
        if (screen != null) screen.tick();
        if (level != null) gameRenderer.pick(1.0F);
        if (screen == null && player != null) while (options.keyUse.consumeClick()) startUseItem();
        if (!pause && level != null) {
            level.tickEntities();
            level.tick(() -> true);
        }
        soundManager.tick(pause);
    }

    /** A right click in game: each hand in turn uses its item on the block looked at, then in the air, until one consumes it or fails. */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, hit);
                if (result.consumesAction() || result == InteractionResult.FAIL) return;
            }
            if (!player.getItemInHand(hand).isEmpty() && gameMode.useItem(player, hand).consumesAction()) return;
        }
    }

    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen == null) return;
        KeyMapping.releaseAll();
        newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public boolean isPaused() { return pause; }

    public float getDeltaFrameTime() { return deltaFrameTime; }

    @Nullable
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public RenderBuffers renderBuffers() { return renderBuffers; }
}
