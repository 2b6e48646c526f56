// Stand-in for Minecraft's DamageSource: what dealt damage (message id, causing entity).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    private final boolean bypassesArmor;
    @Nullable private final Entity causingEntity;

    /**
     * Armor bypass is a flag here; Minecraft derives it from damage-type tags.
     */
    public DamageSource(String msgId, boolean bypassesArmor, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.bypassesArmor = bypassesArmor;
        this.causingEntity = causingEntity;
    }

    public boolean bypassesArmor() { return bypassesArmor; }
    @Nullable public Entity getEntity() { return causingEntity; }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }
}
