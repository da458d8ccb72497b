// Stand-in for the zxing scanner library's result base class (the library is not served).
package com.zxing.scanner.result;

import java.io.Serializable;

/** The base of the scanner's parsed results. */
public class Result implements Serializable {
}
