package org.pelsatia.database.driver.cache;

/**
 * Event sent by the SQLCache to its listeners. The event type is -1 when an object is added to the
 * cache and -2 when it is removed; the object type -3 stands for SQL statements.
 */
public class SQLCacheEvent {

    private int eventType;
    private int objectType;
    private long objectId;

    /**
     * objectId is unboxed here, so a null id throws NullPointerException.
     */
    public SQLCacheEvent(int eventType, int objectType, Long objectId) {
        this.eventType = eventType;
        this.objectType = objectType;
        this.objectId = objectId.longValue();
    }

    public int getEventType() {
        return eventType;
    }

    public int getObjectType() {
        return objectType;
    }

    public long getObjectId() {
        return objectId;
    }
}
