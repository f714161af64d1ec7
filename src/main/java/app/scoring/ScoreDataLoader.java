/*
 * Subclasses BaseLoader with String as its type argument, adding only a constructor that passes
 * the context up.
 */
package app.scoring;

import android.content.Context;

import com.velmelix.webview.tools.BaseLoader;

public class ScoreDataLoader extends BaseLoader<String> {

    public ScoreDataLoader(Context context) {
        super(context);
    }

}
