/*
 * Stand-in for com.endeca.navigation.UrlGen (Endeca navigation client, served by no registry), written from its
 * caller TrainingSearcher: holds the parameters of a query string, lets them be removed and added, and writes the
 * rebuilt query string back out, encoded.
 */
package com.endeca.navigation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UrlGen {
    private final String encoding;
    final List<String[]> params = new ArrayList<String[]>();

    public UrlGen(String queryString, String encoding) throws UnsupportedEncodingException {
        this.encoding = encoding;
        if (queryString == null) return;
        for (String pair : queryString.replaceFirst("^\\?", "").split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.add(new String[] { URLDecoder.decode(name, encoding), URLDecoder.decode(value, encoding) });
        }
    }

    public void removeParam(String name) {
        for (Iterator<String[]> it = params.iterator(); it.hasNext();)
            if (it.next()[0].equals(name)) it.remove();
    }

    public void addParam(String name, String value) {
        removeParam(name);
        params.add(new String[] { name, value });
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p[0], encoding)).append('=').append(URLEncoder.encode(p[1], encoding));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
