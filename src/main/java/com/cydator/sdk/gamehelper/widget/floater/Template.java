/*
 * Lists four colour template names.
 */
package com.cydator.sdk.gamehelper.widget.floater;

public enum Template {
    BLUE,
    GREEN,
    ORANGE,
    YELLOW
}
