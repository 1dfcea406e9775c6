// Stand-in for DrawableDsl's com.github.forjrking.drawable.ShapeBuilder.
package com.github.forjrking.drawable;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Builds a GradientDrawable: shape, fill color and corner radius. */
public class ShapeBuilder {
    private final GradientDrawable drawable = new GradientDrawable();

    public ShapeBuilder shape(Shape shape) {
        drawable.setShape(shape == Shape.OVAL ? GradientDrawable.OVAL
                : shape == Shape.LINE ? GradientDrawable.LINE : GradientDrawable.RECTANGLE);
        return this;
    }

    /** colorString as Color.parseColor reads it, e.g. "#27AE60". */
    public ShapeBuilder solid(String colorString) {
        drawable.setColor(Color.parseColor(colorString));
        return this;
    }

    public ShapeBuilder corner(float radius) {
        return corner(radius, true);
    }

    /** radius in dp when isDp, else in pixels. */
    public ShapeBuilder corner(float radius, boolean isDp) {
        drawable.setCornerRadius(isDp ? radius * Resources.getSystem().getDisplayMetrics().density : radius);
        return this;
    }

    public Drawable build() {
        return drawable;
    }
}
