/*
 * A loading dialog whose layout is set at construction, and which neither the back key nor an
 * outside touch can dismiss.
 */
package app.score;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context, 2131820803);
		setContentView(2131427431);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
