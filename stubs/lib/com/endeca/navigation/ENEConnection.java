/*
 * Stand-in for com.endeca.navigation.ENEConnection (Endeca navigation client, served by no registry), written from
 * its caller TrainingSearcher: a connection that runs a navigation query.
 */
package com.endeca.navigation;

public interface ENEConnection {
    ENEQueryResults query(UrlENEQuery query) throws Exception;
}
