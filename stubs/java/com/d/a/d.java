// Stand-in for the colour picker's OnColorChangedListener.
package com.d.a;

public interface d {

    void a(int selectedColor);
}
