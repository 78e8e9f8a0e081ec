package app.vpn.policy;

/**
 * Enum listing firewall actions.
 */
public enum FirewallAction {
    /** Unknown action. */
    UNKNOWN(0),
    /** Allow traffic. */
    ALLOW(1),
    /** Block traffic. */
    BLOCK(2),
    /** Isolate traffic. */
    ISOLATE(3),
    ;

    /**
     * This is the integer code fromValue matches on, so codes must stay unique.
     */
    public final int mValue;

    FirewallAction(int value) {
        mValue = value;
    }

    /**
     * Convert an arbitrary integer into an Action enum.
     * <p>
     * If the given value does not correspond to a valid Action, null will be returned.
     *
     * @param value arbitrary integer action value.
     * @return the {@link FirewallAction} that has the given value, or null if not valid.
     */
    public static FirewallAction fromValue(int value) {
        // A linear scan. 0 gives UNKNOWN, and null is returned only for values outside 0 to 3.
        for (FirewallAction action : FirewallAction.values()) {
            if (action.mValue == value) {
                return action;
            }
        }
        return null;
    }

    /**
     * @return The integer value associated to this action.
     */
    public int getValue() {
        return mValue;
    }
}
