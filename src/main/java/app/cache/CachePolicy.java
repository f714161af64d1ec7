/*
 * Declares three cache modes: CACHE, CONDITIONAL_CACHE and NETWORK, with no attached behaviour.
 */
package app.cache;

public enum CachePolicy {
    CACHE,
    CONDITIONAL_CACHE,
    NETWORK,
}
