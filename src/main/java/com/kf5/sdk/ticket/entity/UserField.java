/*
 * Immutable pair of a name and its value, fixed in the constructor and only readable afterwards.
 */
package com.kf5.sdk.ticket.entity;

/**
 * A named value of the requester's profile.
 */
public class UserField {
    private final String name;
    private final String value;

    public UserField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
