/*
 * Stand-in for com.endeca.navigation.Navigation (Endeca navigation client, served by no registry), written from its
 * caller TrainingSearcher: the records a query found.
 */
package com.endeca.navigation;

public class Navigation {
    private final ERecList erecs;

    public Navigation(ERecList erecs) {
        this.erecs = erecs;
    }

    public ERecList getERecs() {
        return erecs;
    }
}
