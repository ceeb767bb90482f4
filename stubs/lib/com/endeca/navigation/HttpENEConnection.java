/*
 * Stand-in for com.endeca.navigation.HttpENEConnection (Endeca navigation client, served by no registry), written from
 * its caller TrainingSearcher: sends the query to the navigation server over HTTP
 * (GET /navigation?<query parameters>&select=<fields>) and reads the records of its XML reply:
 * <ENEQueryResults><Navigation><ERec><Property name="...">value</Property>...</ERec>...</Navigation></ENEQueryResults>.
 * The stand-in navigation server is stubs/servers/com/telrorix/stubs/EndecaNavigationServer.java.
 */
package com.endeca.navigation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HttpENEConnection implements ENEConnection {
    private final String host;
    private final int port;

    public HttpENEConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Unlike the Endeca client, whose query throws ENEQueryException, this stub throws a plain
     * IOException for any reply other than 200 and lets XML parser exceptions through unchanged.
     */
    public ENEQueryResults query(UrlENEQuery query) throws Exception {
        StringBuilder url = new StringBuilder("http://" + host + ":" + port + "/navigation?" + query.params);
        if (query.selection != null)
            url.append("&select=").append(URLEncoder.encode(String.join(",", query.selection), "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        if (conn.getResponseCode() != 200)
            throw new IOException("navigation server answered " + conn.getResponseCode() + " for " + url);
        ERecList recs = new ERecList();
        try (InputStream in = conn.getInputStream()) {
            NodeList recNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("ERec");
            for (int i = 0; i < recNodes.getLength(); i++) {
                ERec rec = new ERec();
                NodeList props = ((Element) recNodes.item(i)).getElementsByTagName("Property");
                for (int j = 0; j < props.getLength(); j++) {
                    Element prop = (Element) props.item(j);
                    rec.getProperties().put(prop.getAttribute("name"), prop.getTextContent());
                }
                recs.add(rec);
            }
        }
        return new ENEQueryResults(new Navigation(recs));
    }
}
