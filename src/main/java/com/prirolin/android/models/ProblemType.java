package com.prirolin.android.models;

/**
 * A problem type the server offers, by id and name.
 */
public class ProblemType {
    private Long id;
    private String name;

    public ProblemType(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
