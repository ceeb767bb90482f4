package com.telrorix.seeker.ETN;

import java.io.Serializable;

/**
 * An employer in a seeker's network: a company (its group id) or a recruiter
 * (its user id). Two employers are equal when their ids are equal.
 */
public class Employer implements Serializable {

    private int id;

    public Employer(int id) {
        this.id = id;
    }

    public boolean equals(Object other) {
        return (other instanceof Employer) && ((Employer) other).id == id;
    }

    public int hashCode() {
        return id;
    }
}
