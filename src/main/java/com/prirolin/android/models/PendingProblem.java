/*
 * Stores a problem report that is not yet sent, linked to a POI through poiId, as a Sugar ORM row.
 * Its name, descr and priorityId fields also map to JSON keys for Gson. findById loads one report
 * by record id, either directly or through a SimpleTask that delivers it to a callback.
 */
package com.prirolin.android.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.prirolin.android.tasks.abstracts.SimpleTask;

@Table public class PendingProblem extends SugarRecord {
    @SerializedName("name")
    private String name;

    @SerializedName("descr")
    private String description;

    /**
     * A boxed Long, so a report can be stored with no priority.
     */
    @SerializedName("priorityId")
    private Long priorityId;

    /**
     * The record id of the POI that this report belongs to.
     */
    private long poiId;

    /**
     * Sugar ORM needs a no-argument constructor to build the rows it loads.
     */
    public  PendingProblem(){
    }

    /**
     * Leaves the record id unset, so the report gets a new row when it is saved.
     */
    public PendingProblem(String name, String description, Long priorityId, long poiId) {
        this.name = name;
        this.description = description;
        this.priorityId = priorityId;
        this.poiId = poiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getPriorityId() {
        return priorityId;
    }

    public void setPriorityId(Long priorityId) {
        this.priorityId = priorityId;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public static PendingProblem findById(long id) {
        return SugarRecord.findById(PendingProblem.class, id);
    }

    public static void findById(final long id, SimpleTask.SimpleCallback<PendingProblem> callback) {
        new SimpleTask<Void, PendingProblem>(callback) {
            @Override
            protected PendingProblem doInBackground(Void... params) {
                return findById(id);
            }
        }.execute();
    }
}
