package com.telrorix.util;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * HTML2Text turns HTML into plain text: the tags are dropped (and the content
 * of script and style elements with them), entities are decoded, and block
 * tags (p, br, div, li, tr, h1-h6, ...) become line breaks.
 */
public class HTML2Text extends HTMLEditorKit.ParserCallback
{

    protected StringBuffer text;
    protected int skipDepth;


    public HTML2Text() {
    }

    public String convert(String html) throws IOException {
        text = new StringBuffer();
        skipDepth = 0;
        // the JDK's HTML 3.2 parser knows no &apos;
        new ParserDelegator().parse(new StringReader(html.replace("&apos;", "&#39;")), this, true);
        return text.toString().replace('\u00a0', ' ').trim();
    }

    public void handleText(char[] data, int pos) {
        if (skipDepth == 0) {
            text.append(data);
        }
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        if (t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE) {
            skipDepth++;
        }
        lineBreak(t);
    }

    public void handleEndTag(HTML.Tag t, int pos) {
        if ((t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE) && skipDepth > 0) {
            skipDepth--;
        }
        lineBreak(t);
    }

    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        lineBreak(t);
    }

    // a block tag ends the current line (once; no blank lines)
    protected void lineBreak(HTML.Tag t) {
        if (t.breaksFlow() && text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
    }

}
