/*
 * Single-method interface for anything that yields a boolean result.
 */
package app.serverlist.filter;

public interface BooleanResult {
    public boolean getResult();
}
