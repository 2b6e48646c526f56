// Stand-in for Minecraft's DamageSources: factory of the damage sources the game deals.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource fall = new DamageSource("fall", true, null);
    private final DamageSource outOfWorld = new DamageSource("outOfWorld", true, null);

    public DamageSource fall() { return fall; }
    public DamageSource fellOutOfWorld() { return outOfWorld; }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", false, player); }
}
