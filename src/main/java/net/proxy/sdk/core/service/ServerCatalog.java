/*
 * One shared map, filled by the settings sync and read by TunnelService, which uses the start
 * intent's action as the key.
 */
package net.proxy.sdk.core.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The protocols the settings sync made available: protocol name -> the config string handed to
 * the protocol as "configStr".
 */
public class ServerCatalog {
    public static final ServerCatalog instance = new ServerCatalog();

    public final Map<String, String> configs = new ConcurrentHashMap<>();
}
