/*
 * Contract for a named handler that turns an Intent, a server and an RPC response into a result
 * Bundle.
 */
package app.service;

import android.content.Intent;
import android.os.Bundle;

import app.core.model.RpcResponse;
import app.core.model.ServerInfo;

public interface ServiceHandler {
	public String getServiceName();

	public Bundle handle(Intent intent, ServerInfo server, RpcResponse rpcResponse);
}
