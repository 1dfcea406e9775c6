/*
 * Supplies the transformer that network calls apply with compose.
 */
package com.common.library.net.util;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TransformUtils {
    /** Requests run on the io scheduler and their results arrive on the main thread. */
    public static <T> Observable.Transformer<T, T> defaultSchedulers() {
        // Only the first subscribeOn in a chain takes effect, while observeOn moves everything
        // after this point to the main thread.
        return observable -> observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
