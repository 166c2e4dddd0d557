/*
 * Holds one cached event-log row: an int id and the event's parameters as a JSON string; the
 * constructor leaves the id at 0 until setId assigns one.
 */
package com.galravex.lib.db.track;

/**
 * 缓存事件日志实体
 */
public class TrackLogEntity {
    private int id;
    private String paramJson;

    public TrackLogEntity( String paramJson) {
        this.paramJson = paramJson;
    }

    @Override
    public String toString() {
        return "TrackLogEntity{" +
                "id=" + id +
                ", paramJson='" + paramJson + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public String getParamJson() {
        return paramJson;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParamJson(String paramJson) {
        this.paramJson = paramJson;
    }
}
