/*
 * Stand-in for com.endeca.navigation.FieldList (Endeca navigation client, served by no registry), written from its
 * caller TrainingSearcher: the names of the record properties a query asks for.
 */
package com.endeca.navigation;

import java.util.ArrayList;

public class FieldList extends ArrayList<String> {
    public void addField(String name) {
        add(name);
    }
}
