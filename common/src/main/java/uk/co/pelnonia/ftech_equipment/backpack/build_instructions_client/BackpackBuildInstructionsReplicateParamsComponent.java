/*
 * Holds the replicate settings, an enabled flag and four extents, and converts them to and from a
 * CompoundTag. Each field is written under a key matching its name, so fromNbt reads back what
 * toNbt wrote, while getDefault supplies the starting values.
 */
package uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client;

import net.minecraft.nbt.CompoundTag;

public record BackpackBuildInstructionsReplicateParamsComponent(
    boolean enabled,
    int extendLeft,
    int extendRight,
    int extendUp,
    int extendDown
) {
    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();

        nbt.m_128379_("enabled", enabled);
        nbt.m_128405_("extendLeft", extendLeft);
        nbt.m_128405_("extendRight", extendRight);
        nbt.m_128405_("extendUp", extendUp);
        nbt.m_128405_("extendDown", extendDown);

        return nbt;
    }

    /**
     * Reads the same five keys that toNbt writes, so a tag from any other writer must use exactly
     * these key names.
     */
    public static BackpackBuildInstructionsReplicateParamsComponent fromNbt(CompoundTag nbt) {
        return new BackpackBuildInstructionsReplicateParamsComponent(
            nbt.m_128471_("enabled"),
            nbt.m_128451_("extendLeft"),
            nbt.m_128451_("extendRight"),
            nbt.m_128451_("extendUp"),
            nbt.m_128451_("extendDown")
        );
    }

    /**
     * Replication starts off, with every extent set to 1.
     */
    public static BackpackBuildInstructionsReplicateParamsComponent getDefault() {
        return new BackpackBuildInstructionsReplicateParamsComponent(
            false,
            1,
            1,
            1,
            1
        );
    }
}
