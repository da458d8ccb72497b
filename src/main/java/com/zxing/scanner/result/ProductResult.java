/*
 * Copies the product ID and its normalized form from a ZXing ProductParsedResult into a Result
 * subclass whose fields are final and set only in the constructor.
 */
package com.zxing.scanner.result;

import com.google.zxing.client.result.ProductParsedResult;

public class ProductResult extends Result{
    private final String productID;
    private final String normalizedProductID;

    public ProductResult(ProductParsedResult productParsedResult){
        productID =  productParsedResult.getProductID();
        // Stored beside the raw ID, so callers can pick either form without reparsing.
        normalizedProductID = productParsedResult.getNormalizedProductID();
    }

    public String getProductID() {
        return productID;
    }

    public String getNormalizedProductID() {
        return normalizedProductID;
    }
}
