// Stand-in for Minecraft's DamageSource: what dealt damage (message id, causing and direct entity).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    private final boolean bypassesArmor;
    @Nullable private final Entity causingEntity, directEntity;

    public DamageSource(String msgId, boolean bypassesArmor, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.bypassesArmor = bypassesArmor;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() { return msgId; }
    public boolean bypassesArmor() { return bypassesArmor; }
    @Nullable public Entity getEntity() { return causingEntity; }
    @Nullable public Entity getDirectEntity() { return directEntity; }

    @Override
    public String toString() { return "DamageSource (" + msgId + ")"; }
}
