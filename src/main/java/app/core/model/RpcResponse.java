package app.core.model;

/**
 * The reply of a service request, handed to a ServiceHandler. Nothing in the app reads it yet.
 */
public class RpcResponse {
}
