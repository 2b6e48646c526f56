// Stand-in for Brigadier's CommandContext: handed to a command when it runs (the program's commands read nothing from it).
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
