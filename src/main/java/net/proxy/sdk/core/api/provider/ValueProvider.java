/*
 * A single-method interface, so lambdas can implement it.
 */
package net.proxy.sdk.core.api.provider;

/**
 * Supplies a value fresh on every call.
 */
public interface ValueProvider<T> {
    T get();
}
