// Stand-in for gomobile's tun2socks.Tun2socksStartOptions (native engine, not rebuilt here).
package tun2socks;

public class Tun2socksStartOptions {
    public int tunFd;
    public String socks5Server;
    public boolean enableIPv6;
    public int mtu;
    public String fakeIPRange;

    public void setTunFd(int tunFd) {
        this.tunFd = tunFd;
    }

    public void setSocks5Server(String socks5Server) {
        this.socks5Server = socks5Server;
    }

    public void setEnableIPv6(boolean enableIPv6) {
        this.enableIPv6 = enableIPv6;
    }

    public void setMTU(int mtu) {
        this.mtu = mtu;
    }

    public void setFakeIPRange(String fakeIPRange) {
        this.fakeIPRange = fakeIPRange;
    }

    @Override
    public String toString() {
        return "Tun2socksStartOptions{tunFd=" + tunFd + ", socks5Server=" + socks5Server
                + ", enableIPv6=" + enableIPv6 + ", mtu=" + mtu + ", fakeIPRange=" + fakeIPRange + "}";
    }
}
