// Stand-in for gomobile's freeport package (native, not rebuilt here); it finds a free local TCP
// port for real.
package freeport;

import java.net.InetAddress;
import java.net.ServerSocket;

public class Freeport {

    public static long getFreePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
