// Stand-in for the colour picker's ColorPickerView: only its wheel-type enum is used.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER
    }
}
