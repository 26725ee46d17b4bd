/*
 * Holds an entity type with a last response time and a time to live as plain getters and setters,
 * with no checks or computation.
 */
package com.talnemex.tele2.models.app;

public class CacheTimeInfo {
    /**
     * Each field keeps its Java default, null or 0, until its setter is called.
     */
    private String entityType;
    private long lastResponseTime;
    private long timeToLive;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(final String entityType) {
        this.entityType = entityType;
    }

    public long getLastResponseTime() {
        return lastResponseTime;
    }

    public void setLastResponseTime(final long lastResponseTime) {
        this.lastResponseTime = lastResponseTime;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(final long timeToLive) {
        this.timeToLive = timeToLive;
    }
}
