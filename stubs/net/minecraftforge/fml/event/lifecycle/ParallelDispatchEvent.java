// Stand-in for Forge's ParallelDispatchEvent: a lifecycle event whose enqueueWork is kept and run after dispatch (runEnqueuedWork).
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        work.add(() -> { runnable.run(); f.complete(null); });
        return f;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> supplier) {
        CompletableFuture<T> f = new CompletableFuture<>();
        work.add(() -> f.complete(supplier.get()));
        return f;
    }

    /** Runs, in order, the work listeners enqueued; called by the loader once the event has been posted. */
    public void runEnqueuedWork() {
        List<Runnable> todo = new ArrayList<>(work);
        work.clear();
        todo.forEach(Runnable::run);
    }
}
