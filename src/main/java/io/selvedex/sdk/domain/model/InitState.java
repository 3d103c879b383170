/*
 * The two restart states that SdkHelper reads back from the store by name.
 */
package io.selvedex.sdk.domain.model;

public enum InitState {
    INIT_RESTART_SYNCED,
    INIT_RESTART_NOT_SYNCED
}
