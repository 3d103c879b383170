package io.selvedex.sdk.domain.model;

/**
 * The outcome handed to a completion: a Success with a value or an Error with a message.
 */
public abstract class Result<T> {
}
