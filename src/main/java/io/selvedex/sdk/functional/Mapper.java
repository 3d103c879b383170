/*
 * Single-method function from T to R; Option.map uses it on a present value.
 */
package io.selvedex.sdk.functional;

public interface Mapper<T, R> {
    R map(T value);
}
