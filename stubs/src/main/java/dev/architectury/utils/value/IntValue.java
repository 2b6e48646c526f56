// Stand-in for Architectury's IntValue: a readable and writable int (BlockEvent.BREAK's experience; null where the loader gives none).
package dev.architectury.utils.value;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

public interface IntValue extends IntSupplier, IntConsumer {
}
