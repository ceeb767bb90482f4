/*
 * Stand-in for com.endeca.navigation.ENEQueryResults (Endeca navigation client, served by no registry), written from
 * its caller TrainingSearcher: the reply to a query, holding its navigation.
 */
package com.endeca.navigation;

public class ENEQueryResults {
    private final Navigation navigation;

    public ENEQueryResults(Navigation navigation) {
        this.navigation = navigation;
    }

    public Navigation getNavigation() {
        return navigation;
    }
}
