// Stand-in for Brigadier's LiteralCommandNode: a word, its child nodes and the command run when input ends here.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;

public class LiteralCommandNode<S> {
    private final String literal;
    private final Command<S> command;
    private final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();

    public LiteralCommandNode(String literal, Command<S> command) {
        this.literal = literal;
        this.command = command;
    }

    public Command<S> getCommand() { return command; }

    public Map<String, LiteralCommandNode<S>> getChildren() { return children; }

    public void addChild(LiteralCommandNode<S> node) { children.put(node.literal, node); }
}
