/*
 * Stand-in for libproxy-helper, the native side of
 * com.lantador.free.vpn.proxy.vpn365.util.ProxyHelper. The product's library and keys are not to
 * be had; this one hands out the credentials of the local backend replacement
 * (stubs/backend/data.json, served by stubs.backend.BackendServer). Keep both in step.
 */
#include <jni.h>

#define PROXY_HELPER_FN(name) \
    JNIEXPORT jstring JNICALL Java_com_lantador_free_vpn_proxy_vpn365_util_ProxyHelper_##name(JNIEnv *env, jclass cls)

PROXY_HELPER_FN(getAccessKeyId) {
    return (*env)->NewStringUTF(env, "local-access-key-id");
}

PROXY_HELPER_FN(getAccessKeySecret) {
    return (*env)->NewStringUTF(env, "local-access-key-secret");
}

PROXY_HELPER_FN(getToken) {
    return (*env)->NewStringUTF(env, "local-app-token");
}

/* Server addresses separated by "|", used while the backend names none. */
PROXY_HELPER_FN(defaultList) {
    return (*env)->NewStringUTF(env, "127.0.0.1");
}

PROXY_HELPER_FN(getEncryptKey) {
    return (*env)->NewStringUTF(env, "local-encrypt-key");
}
