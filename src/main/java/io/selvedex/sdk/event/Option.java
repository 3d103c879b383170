package io.selvedex.sdk.event;

import io.selvedex.sdk.functional.Mapper;

/**
 * A value that may be absent; map skips the mapper when it is, and a null result is absent too.
 */
public final class Option<T> {
    public final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> of(T value) {
        return new Option<>(value);
    }

    public <R> Option<R> map(Mapper<? super T, ? extends R> mapper) {
        return value == null ? new Option<>(null) : new Option<>(mapper.map(value));
    }

    public boolean isPresent() {
        return value != null;
    }
}
