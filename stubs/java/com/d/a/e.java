// Stand-in for the colour picker's OnColorSelectedListener.
package com.d.a;

public interface e {

    void a(int selectedColor);
}
