package app.web;

/**
 * The store LocalProxyServer is given. AssetStore is the only one; the proxy casts to it for every member it uses.
 */
public interface CacheStore {
}
