// Stand-in for the colour picker's ColorPickerView: only its wheel-type enum is used.
package com.d.a;

public class c_2 {

    public enum a {
        FLOWER
    }
}
