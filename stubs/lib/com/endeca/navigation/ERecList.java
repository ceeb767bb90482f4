/*
 * Stand-in for com.endeca.navigation.ERecList (Endeca navigation client, served by no registry), written from its
 * caller TrainingSearcher: the iterable list of records.
 */
package com.endeca.navigation;

import java.util.ArrayList;

public class ERecList extends ArrayList<ERec> {
}
