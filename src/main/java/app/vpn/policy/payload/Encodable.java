package app.vpn.policy.payload;

/**
 * Interface which provides a method to encode policy information.
 */
public interface Encodable {

    /**
     * @return A byte array encoding of the {@link Encodable} data.
     */
    public byte[] encode();

}
