/*
 * Holds a method, a URI, an oid and a table name, fixed at construction and read within the queue
 * package.
 */
package com.pelnenix.bearing.net.queue;

public class QueuedShareItem {

    public enum Method {
        POST, DELETE
    }

    final Method method;
    final String uri;
    final String oid;
    final String tableName;

    public QueuedShareItem(Method method, String uri, String oid, String tableName) {
        this.method = method;
        this.uri = uri;
        this.oid = oid;
        this.tableName = tableName;
    }
}
