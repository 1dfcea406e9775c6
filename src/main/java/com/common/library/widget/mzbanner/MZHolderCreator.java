/*
 * Supplies a fresh MZViewHolder each time a banner page needs one.
 */
package com.common.library.widget.mzbanner;

/** Makes a new holder for each banner page. */
public interface MZHolderCreator<VH extends MZViewHolder<?>> {
    /**
     * Should return a new holder on each call, so that pages don't share one.
     */
    VH createViewHolder();
}
