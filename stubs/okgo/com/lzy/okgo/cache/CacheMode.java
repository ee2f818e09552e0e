// Stands in for OkGo (written from the app's callers, built on OkHttp 3).
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * Only NO_CACHE here; OkGo's enum has further modes.
     */
    NO_CACHE
}
