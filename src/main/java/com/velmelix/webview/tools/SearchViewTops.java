package com.velmelix.webview.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * One-line search box at the top of a list. The keyboard shows a search key, whose action the
 * list's OnEditorActionListener turns into a query.
 */
public class SearchViewTops extends EditText {

	public SearchViewTops(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

}
