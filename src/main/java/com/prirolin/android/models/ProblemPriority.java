package com.prirolin.android.models;

/**
 * A problem priority the server offers, by id and name.
 */
public class ProblemPriority {
    private Long id;
    private String name;

    public ProblemPriority(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
