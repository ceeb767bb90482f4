/*
 * Stand-in for com.endeca.navigation.UrlENEQuery (Endeca navigation client, served by no registry), written from its
 * caller TrainingSearcher: a navigation query read from a query string (the N, No, Ns, Ntt, Ntx and Ntk parameters;
 * others are not the navigation server's) plus the selection of properties to bring back.
 */
package com.endeca.navigation;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class UrlENEQuery {
    static final List<String> NAV_PARAMS = Arrays.asList("N", "No", "Ns", "Ntt", "Ntx", "Ntk");
    final UrlGen params;
    FieldList selection;

    public UrlENEQuery(String queryString, String encoding) throws UnsupportedEncodingException {
        params = new UrlGen(queryString, encoding);
        for (String[] p : params.params.toArray(new String[0][]))
            if (!NAV_PARAMS.contains(p[0])) params.removeParam(p[0]);
    }

    public void setSelection(FieldList selection) {
        this.selection = selection;
    }
}
