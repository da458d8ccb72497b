/*
 * Captures the URI and its title from a ZXing URIParsedResult into a Result, with both values
 * fixed at construction.
 */
package com.zxing.scanner.result;

import com.google.zxing.client.result.URIParsedResult;

public class URIResult extends Result{
    private final String uri;
    private final String title;


    public URIResult(URIParsedResult uriParsedResult){
        uri = uriParsedResult.getURI();
        // The title is copied as given, separately from the URI.
        title = uriParsedResult.getTitle();
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }
}
