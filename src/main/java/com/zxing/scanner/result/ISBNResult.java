/*
 * Wraps a ZXing ISBNParsedResult as a Result by copying its ISBN string once, at construction.
 */
package com.zxing.scanner.result;

import com.google.zxing.client.result.ISBNParsedResult;

public class ISBNResult extends Result{
    private final String isbn;
    public ISBNResult(ISBNParsedResult isbnParsedResult){
        isbn = isbnParsedResult.getISBN();
    }

    public String getISBN() {
        return isbn;
    }
}
