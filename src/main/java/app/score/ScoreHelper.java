package app.score;

import com.velmelix.webview.MarkSheetExpandableAdapter;

/**
 * Score screens listen for item score changes through ScoreChangeListener. It is the listener the
 * mark sheet adapter calls (MarkSheetExpandableAdapter casts its context to it), so the screens
 * that implement this one receive onItemScoreChanged from that adapter.
 */
public class ScoreHelper {
    public interface ScoreChangeListener extends MarkSheetExpandableAdapter.ScoreChangeListener {
    }
}
