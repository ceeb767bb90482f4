/*
 * Stand-in for com.endeca.navigation.PropertyMap (Endeca navigation client, served by no registry), written from its
 * caller TrainingSearcher: a record's property values by name.
 */
package com.endeca.navigation;

import java.util.HashMap;

public class PropertyMap extends HashMap<String, String> {
}
