/*
 * Checks how ServiceLoader.instantiateHandler turns a class name into a ServiceHandler. A handler
 * class with a no-argument constructor yields an instance, and an unknown name yields null. A
 * class that loads but cannot serve as a handler raises LoaderException. The two nested classes
 * are the fixtures, and load wraps a name in a map entry the way the loader takes it.
 */
package app.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Bundle;

import app.core.error.LoaderException;
import app.core.model.RpcResponse;
import app.core.model.ServerInfo;

import java.util.AbstractMap;

import org.junit.Test;

public class ServiceLoaderTest {

    public static class EchoHandler implements ServiceHandler {
        @Override
        public String getServiceName() {
            return "echo";
        }

        @Override
        public Bundle handle(Intent intent, ServerInfo server, RpcResponse rpcResponse) {
            return null;
        }
    }

    /**
     * Its only constructor takes an argument, so reflective no-argument construction fails for it.
     */
    public static class NoDefaultConstructorHandler extends EchoHandler {
        public NoDefaultConstructorHandler(int ignored) {
        }
    }

    static ServiceHandler load(String className) {
        // instantiateHandler reads the class name from the entry's value; the key plays no part in
        // these checks.
        return ServiceLoader.instantiateHandler(new AbstractMap.SimpleEntry<>("unused", className));
    }

    @Test
    public void instantiateHandlerLoadsTheNamedHandlerOrNullWhenMissing() {
        assertTrue(load(EchoHandler.class.getName()) instanceof EchoHandler);
        assertNull(load("app.service.NoSuchHandler"));
    }

    @Test
    public void classesThatCannotBeHandlersThrow() {
        try {
            load("java.lang.String");
            fail();
        } catch (LoaderException e) {
            // A class that loads but is not a ServiceHandler is refused with no underlying cause.
            assertNull(e.getCause());
        }
        try {
            load(NoDefaultConstructorHandler.class.getName());
            fail();
        } catch (LoaderException e) {
            // Here the cause carries the reflective failure, which tells a bad constructor apart
            // from a wrong type.
            assertTrue(e.getCause() instanceof NoSuchMethodException);
        }
    }
}
