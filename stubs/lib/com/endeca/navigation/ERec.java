/*
 * Stand-in for com.endeca.navigation.ERec (Endeca navigation client, served by no registry), written from its caller
 * TrainingSearcher: one record and its properties.
 */
package com.endeca.navigation;

public class ERec {
    private final PropertyMap properties = new PropertyMap();

    public PropertyMap getProperties() {
        return properties;
    }
}
