/*
 * Keeps listeners in a copy-on-write list, so adding or removing a listener from any thread, even
 * inside a running block, never disturbs a loop already in progress.
 */
package app.permissions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The listeners of MakeUpSettingsManager. register hands each listener, in the order added, to
 * the given block, at once and on the calling thread.
 */
public final class ListenerRegistry<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public boolean add(T listener) {
        // Duplicates are kept, so a listener added twice is visited twice; remove drops one
        // occurrence.
        return listeners.add(listener);
    }

    public boolean remove(T listener) {
        return listeners.remove(listener);
    }

    public void register(Function1<? super T, Unit> block) {
        for (T listener : listeners) {
            block.invoke(listener);
        }
    }
}
