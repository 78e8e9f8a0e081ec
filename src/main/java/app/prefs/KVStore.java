package app.prefs;

/**
 * 简易的存储模块
 */
public interface KVStore {
}
