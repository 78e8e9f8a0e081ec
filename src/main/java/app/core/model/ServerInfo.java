/*
 * A serializable VPN server record that Gson reads and writes under its field names. toString
 * writes the same JSON that fromJSON reads back, so a stored entry round-trips through these two
 * methods. Most setters return this so they can be chained. The setters for pingTime and count
 * return void, so fromJSON assigns those two fields directly.
 */
package app.core.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * One VPN server location as the server lists store it; the JSON keys are the field names.
 */
public class ServerInfo implements Serializable {
    public String sid;
    public String ip;
    public int openPort;
    public int openSparePort;
    public int ipsecPort;
    public int serverType;
    public String countryCode;
    public String cityCode;
    public String cityName;
    public String countryName;
    public int pingTime;
    /**
     * Server load; compared with 245 and with the poll interval.
     */
    public int count;

    /**
     * Fills this object from one stored JSON object and returns it; fields the text lacks keep
     * their defaults.
     */
    public ServerInfo fromJSON(String json) {
        // Gson returns null for empty text, and this object then comes back unchanged. Malformed
        // text makes Gson throw, and the exception reaches the caller.
        ServerInfo parsed = new Gson().fromJson(json, ServerInfo.class);
        if (parsed != null) {
            // Every field is copied from the parsed copy. A key missing from the text therefore
            // resets that field to null or 0, even if this object already held a value.
            setSid(parsed.sid).setIp(parsed.ip).setOpenPort(parsed.openPort)
                    .setOpenSparePort(parsed.openSparePort).setIpsecPort(parsed.ipsecPort)
                    .setServerType(parsed.serverType).setCountryCode(parsed.countryCode)
                    .setCityCode(parsed.cityCode).setCityName(parsed.cityName)
                    .setCountryName(parsed.countryName);
            // Assigned directly because setPingTime and setCount return void and cannot join the
            // chain above.
            pingTime = parsed.pingTime;
            count = parsed.count;
        }
        // Returns this and not the parsed copy, so a caller can write new
        // ServerInfo().fromJSON(text).
        return this;
    }

    public String getSid() {
        return sid;
    }

    public ServerInfo setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getIp() {
        return ip;
    }

    public ServerInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public int getOpenPort() {
        return openPort;
    }

    public ServerInfo setOpenPort(int openPort) {
        this.openPort = openPort;
        return this;
    }

    public int getOpenSparePort() {
        return openSparePort;
    }

    public ServerInfo setOpenSparePort(int openSparePort) {
        this.openSparePort = openSparePort;
        return this;
    }

    public int getIpsecPort() {
        return ipsecPort;
    }

    public ServerInfo setIpsecPort(int ipsecPort) {
        this.ipsecPort = ipsecPort;
        return this;
    }

    public int getServerType() {
        return serverType;
    }

    public ServerInfo setServerType(int serverType) {
        this.serverType = serverType;
        return this;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ServerInfo setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public String getCityCode() {
        return cityCode;
    }

    public ServerInfo setCityCode(String cityCode) {
        this.cityCode = cityCode;
        return this;
    }

    public String getCityName() {
        return cityName;
    }

    public ServerInfo setCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }

    public String getCountryName() {
        return countryName;
    }

    public ServerInfo setCountryName(String countryName) {
        this.countryName = countryName;
        return this;
    }

    public int getPingTime() {
        return pingTime;
    }

    public void setPingTime(int pingTime) {
        this.pingTime = pingTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @NonNull
    @Override
    public String toString() {
        // A new Gson on each call writes every field, including the zeros, so the text parses back
        // to an equal record.
        return new Gson().toJson(this);
    }
}
