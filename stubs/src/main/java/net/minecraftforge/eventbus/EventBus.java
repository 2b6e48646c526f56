// Stand-in for Forge's EventBus: keeps listeners with their event types and posts events to them in registration order.
package net.minecraftforge.eventbus;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(callSiteEventType(), (Consumer<Event>) listener));
    }

    /**
     * Returns nothing and knows no cancelling or priorities, unlike Forge's post, which returns
     * whether the event was cancelled.
     */
    public void post(Event event) {
        for (Listener l : listeners) if (l.type.isInstance(event)) l.call.accept(event);
    }

    // Reads the caller's bytecode: the Consumer lambda or method reference built just before the addListener call on the calling line.
    private static Class<?> callSiteEventType() {
        // Forge reads the event type from the listener object itself; here it comes from the
        // calling method's bytecode, so addListener calls for two different event types on one
        // line throw.
        StackWalker.StackFrame f = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(s -> s.skip(2).findFirst()).orElseThrow();
        Class<?> caller = f.getDeclaringClass();
        ClassNode node = new ClassNode();
        try (InputStream in = caller.getClassLoader().getResourceAsStream(caller.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, 0);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + caller, e);
        }
        Set<Type> found = new LinkedHashSet<>();
        for (MethodNode m : node.methods) {
            if (!m.name.equals(f.getMethodName()) || !m.desc.equals(f.getDescriptor())) continue;
            int line = -1;
            Type last = null;
            for (AbstractInsnNode i : m.instructions) {
                if (i instanceof LineNumberNode ln) line = ln.line;
                else if (i instanceof InvokeDynamicInsnNode indy && indy.bsmArgs.length == 3 && indy.bsmArgs[2] instanceof Type t
                        && Type.getReturnType(indy.desc).getInternalName().equals("java/util/function/Consumer")) last = t.getArgumentTypes()[0];
                else if (i instanceof MethodInsnNode call && call.name.equals("addListener") && line == f.getLineNumber() && last != null) found.add(last);
            }
        }
        if (found.size() != 1) throw new IllegalArgumentException("Cannot tell the event type of the listener added at " + f);
        try {
            return Class.forName(found.iterator().next().getClassName(), false, caller.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
