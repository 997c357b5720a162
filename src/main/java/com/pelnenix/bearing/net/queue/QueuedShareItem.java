package com.pelnenix.bearing.net.queue;

/**
 * One like or flag request: what was sent, where, and for which item.
 */
public class QueuedShareItem {

    public enum Method {
        POST, DELETE
    }

    private final Method method;
    private final String uri;
    private final String oid;
    private final String tableName;

    public QueuedShareItem(Method method, String uri, String oid, String tableName) {
        this.method = method;
        this.uri = uri;
        this.oid = oid;
        this.tableName = tableName;
    }
}
