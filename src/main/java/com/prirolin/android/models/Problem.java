/*
 * Keeps problems reported for POIs as Sugar ORM rows, which Gson parses from problem_* keys, with
 * poiId linking each to its POI. deleteByPoi removes one POI's rows and findByPoiId lists them;
 * both match on the POI_ID column. The list is sorted by CREATE_TIME, descending. Single lookups
 * by record id come in a direct form and in a SimpleTask form that returns through a callback.
 */
package com.prirolin.android.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.prirolin.android.tasks.abstracts.SimpleTask;

import java.util.List;

/**
 * Problem model
 */

@SuppressWarnings("unused")
@Table public class Problem extends SugarRecord {
    @SerializedName("problem_name")
    private String name;

    /**
     * Kept as the server's text, so sorting on this column compares strings, not times.
     */
    @SerializedName("problem_createtime")
    private String createTime;

    @SerializedName("problem_desc")
    private String description;

    /**
     * Parsed as an int from problem_priority. This class attaches no meaning to the number.
     */
    @SerializedName("problem_priority")
    private int priority;

    private long poiId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public static void deleteByPoi(long poiId) {
        // Raw SQL against the PROBLEM table that removes every problem of that POI in one
        // statement and returns nothing.
        SugarRecord.executeQuery("DELETE FROM PROBLEM WHERE POI_ID = ?", String.valueOf(poiId));
    }

    public static List<Problem> findByPoiId(long poiId) {
        // The arguments are the WHERE clause, its values, GROUP BY, ORDER BY and LIMIT.
        // CREATE_TIME DESC puts the greatest text value first.
        return SugarRecord.find(Problem.class, "POI_ID = ?", new String[]{String.valueOf(poiId)}, null, "CREATE_TIME DESC", null);
    }

    public static void findByPoiId(final long poiId, SimpleTask.SimpleCallback<List<Problem>> callback) {
        new SimpleTask<Void, List<Problem>>(callback) {
            @Override
            protected List<Problem> doInBackground(Void... params) {
                return findByPoiId(poiId);
            }
        }.execute();
    }

    public static Problem findById(long id) {
        return SugarRecord.findById(Problem.class, id);
    }

    public static void findById(final long id, SimpleTask.SimpleCallback<Problem> callback) {
        new SimpleTask<Void, Problem>(callback) {
            @Override
            protected Problem doInBackground(Void... params) {
                return findById(id);
            }
        }.execute();
    }
}
