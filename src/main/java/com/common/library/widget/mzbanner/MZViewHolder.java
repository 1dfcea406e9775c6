/*
 * Describes one banner page: createView builds its view, then onBind fills it.
 */
package com.common.library.widget.mzbanner;

import android.content.Context;
import android.view.View;

/** Makes and fills the view of one banner page. */
public interface MZViewHolder<T> {
    View createView(Context context);

    /**
     * Called with the page's position and item once the view from createView exists.
     */
    void onBind(Context context, int position, T data);
}
