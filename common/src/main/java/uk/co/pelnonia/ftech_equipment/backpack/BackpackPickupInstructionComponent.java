/*
 * Records an entity id together with a position of three doubles, and converts them to and from a
 * compound tag under the keys entityId, posX, posY and posZ. fromNbt builds a new Vec3 from the
 * stored coordinates.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public record BackpackPickupInstructionComponent(int entityId, Vec3 lastKnownPos) {

    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128405_("entityId", entityId);
        nbt.m_128347_("posX", lastKnownPos.f_82479_);
        nbt.m_128347_("posY", lastKnownPos.f_82480_);
        nbt.m_128347_("posZ", lastKnownPos.f_82481_);
        return nbt;
    }

    public static BackpackPickupInstructionComponent fromNbt(CompoundTag nbt) {
        int entityId = nbt.m_128451_("entityId");
        Vec3 pos = new Vec3(
            nbt.m_128459_("posX"),
            nbt.m_128459_("posY"),
            nbt.m_128459_("posZ")
        );
        return new BackpackPickupInstructionComponent(entityId, pos);
    }
}
