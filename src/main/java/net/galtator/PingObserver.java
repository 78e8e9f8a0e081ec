/*
 * An empty marker type; PingManager casts an observer to PingResultCollector before it uses it.
 */
package net.galtator;

public interface PingObserver {
}
