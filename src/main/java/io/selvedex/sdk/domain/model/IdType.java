package io.selvedex.sdk.domain.model;

/**
 * The id that event sampling buckets users by.
 */
public enum IdType {
    ADID
}
