// Stands in for OkGo (written from the app's callers, built on OkHttp 3).
package com.lzy.okgo.model;

public class Progress {

    public long totalSize;
    public long currentSize;
}
