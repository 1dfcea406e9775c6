// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CustomAdapt (no scaling is done).
package me.jessyan.autosize.internal;

/** A screen's own design size: the width or height, in dp, that its layouts were drawn for. */
public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
