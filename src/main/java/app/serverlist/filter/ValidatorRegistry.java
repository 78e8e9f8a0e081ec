/*
 * A process-wide registry of validators and of the providers of their data, both keyed by
 * validator class name.
 */
package app.serverlist.filter;

import com.fast.secure.free.facade.util.interceptors.Validator;

import net.proxy.sdk.core.api.provider.ValueProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The validators run before connecting, keyed by validator class name: the providers of their
 * data in registration order, and the validators built so far.
 */
public class ValidatorRegistry {
    public static final ValidatorRegistry instance = new ValidatorRegistry();

    /**
     * A LinkedHashMap keeps insertion order. Putting a key that is already present replaces its
     * value but keeps its place in the order.
     */
    public final Map<String, ValueProvider<BooleanResult>> providers = new LinkedHashMap<>();
    public final Map<String, Validator> validators = new LinkedHashMap<>();

    public static ValidatorRegistry getInstance() {
        return instance;
    }
}
