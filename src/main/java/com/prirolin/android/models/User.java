/*
 * Holds a user's name, token, update time and settings, plus two id-to-name maps that Gson reads
 * from the problemPriority and problemTypes keys. proceedMaps must run after parsing and before
 * the list getters are used. It turns each map into a list of ProblemPriority or ProblemType
 * objects and then drops the maps.
 */
package com.prirolin.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * User model
 */
public class User {
    protected String username;

    protected String token;

    protected long updatedAt;

    @SerializedName("settings")
    protected UserSettings settings;

    @SerializedName("problemPriority")
    Map<Long, String> mapProblemPriorities;

    @SerializedName("problemTypes")
    Map<Long, String> mapProblemTypes;


    /**
     * Null until proceedMaps or a setter fills them, unless the parsed JSON carries keys with
     * these names.
     */
    List<ProblemPriority> listProblemPriorities;
    List<ProblemType> listProblemTypes;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Needs both maps to be non-null, so it runs once per parsed object. For example, {3: "Low"}
     * becomes one ProblemPriority(3, "Low"). The lists follow the maps' iteration order.
     */
    public void proceedMaps() {
        listProblemPriorities = new ArrayList<ProblemPriority>();
        for (Map.Entry<Long, String> entry : mapProblemPriorities.entrySet()) {
            listProblemPriorities.add(new ProblemPriority(entry.getKey(), entry.getValue()));
        }
        // After this, only the list form remains, so later code must read the lists.
        mapProblemPriorities = null;

        listProblemTypes = new ArrayList<ProblemType>();
        for (Map.Entry<Long, String> entry : mapProblemTypes.entrySet()) {
            listProblemTypes.add(new ProblemType(entry.getKey(), entry.getValue()));
        }
        mapProblemTypes = null;

    }

    public List<ProblemPriority> getListProblemPriorities() {
        return listProblemPriorities;
    }

    public void setListProblemPriorities(List<ProblemPriority> listProblemPriorities) {
        this.listProblemPriorities = listProblemPriorities;
    }

    public List<ProblemType> getListProblemTypes() {
        return listProblemTypes;
    }

    public void setListProblemTypes(List<ProblemType> listProblemTypes) {
        this.listProblemTypes = listProblemTypes;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public UserSettings getSettings() {
        return settings;
    }

    public void setSettings(UserSettings settings) {
        this.settings = settings;
    }
}
