// Stand-in for DrawableDsl's com.github.forjrking.drawable.Shape.
package com.github.forjrking.drawable;

public enum Shape {
    RECTANGLE, OVAL, LINE
}
