// Stand-in for Minecraft's CommandBuildContext: the registry access handed to command registration (no argument types here).
package net.minecraft.commands;

public interface CommandBuildContext {
}
