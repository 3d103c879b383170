/*
 * Single-method callback that is handed one result, such as a Result<Response> from event sending.
 */
package io.selvedex.sdk.domain.function;

public interface Completion<T> {
    void handle(T result);
}
