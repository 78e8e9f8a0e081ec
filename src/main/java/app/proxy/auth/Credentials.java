/*
 * Holds a connection's account in serializable form, so it can travel inside a Bundle. It keeps
 * the username, the password, an encryption key and a useDefault flag, each with a plain getter
 * and setter.
 */
package app.proxy.auth;

import java.io.Serializable;

/**
 * The account a connection logs in with; handed to the protocol in its profile under "user".
 */
public class Credentials implements Serializable {
    public String username;
    public String password;
    public String encryptKey;
    public boolean useDefault;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The password as given, in clear text.
     */
    public String getClearPwd() {
        // Returns the same field as getPassword. TrojanSettings.applyProfile reads it through this
        // getter.
        return password;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }
}
