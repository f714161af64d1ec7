/*
 * Enum with three constants, In, Before and Out, each given an int.
 */
package com.velmelix.webview;

public enum RangePosition {
    In(0),
    Before(1),
    Out(2);

    RangePosition(int value) {}
}
