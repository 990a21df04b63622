package com.lzy.okgo.cache;

/**
 * Stand-in for OkGo's cache mode (com.lzy.okgo.cache): the app only turns caching off, so this
 * stand-in knows no other mode and never caches.
 */
public enum CacheMode {
    NO_CACHE
}
