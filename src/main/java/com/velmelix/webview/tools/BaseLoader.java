package com.velmelix.webview.tools;

import android.content.Context;

/**
 * Loader base class for the app's loaders, e.g. ScoreDataLoader.
 */
public class BaseLoader<T> extends android.content.Loader<T> {

    public BaseLoader(Context context) {
        super(context);
    }
}
