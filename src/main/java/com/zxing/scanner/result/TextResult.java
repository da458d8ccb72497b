/*
 * Holds the text and language from a ZXing TextParsedResult as a Result, with both fields read
 * once in the constructor and never changed.
 */
package com.zxing.scanner.result;

import com.google.zxing.client.result.TextParsedResult;

public class TextResult extends Result{

    private final String text;
    private final String language;

    public TextResult(TextParsedResult textParsedResult){
        text = textParsedResult.getText();
        // The language is passed through as ZXing reports it, with no check here.
        language = textParsedResult.getLanguage();
    }

    public String getText() {
        return text;
    }

    public String getLanguage() {
        return language;
    }
}
