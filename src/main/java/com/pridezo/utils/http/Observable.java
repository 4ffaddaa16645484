/*
 * Wraps a CompletableFuture so async results are handled through callbacks: subscribe attaches
 * success and error handlers, map derives a new wrapper over the transformed result, and tap adds
 * a side branch.
 */
package com.pridezo.utils.http;

import com.pridezo.utils.Logger;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record Observable<T>(CompletableFuture<T> future) {

    public void subscribe(Consumer<T> onSuccess, Consumer<Throwable> onError) {
        // exceptionally is chained after thenAccept, so onError gets exceptions thrown by
        // onSuccess as well as a failed future, possibly wrapped in a CompletionException.
        future
                .thenAccept(onSuccess)
                .exceptionally(e -> {
                    onError.accept(e);
                    // logged as well, since the subscriber's handler may not report the failure
                    Logger.debug("async operation failed (handled by subscriber)", e);
                    return null;
                });
    }

    public void subscribe(Consumer<T> onSuccess) {
        future
                .thenAccept(onSuccess)
                .exceptionally(e -> {
                    Logger.warn("unhandled async operation failure", e);
                    return null;
                });
    }

    public <R> Observable<R> map(Function<T, R> mapper) {
        return new Observable<>(future.thenApply(mapper));
    }

    public Observable<T> tap(Consumer<T> consumer) {
        // The consumer runs on a separate branch, so the returned wrapper still completes with the
        // original value and never sees the consumer's failures.
        future.thenAccept(consumer);
        return new Observable<>(future);
    }
}
