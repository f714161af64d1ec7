package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.velmelix.webview.R;

/**
 * 用户协议与隐私政策: shown until the user agrees. The caller fills the text view
 * {@code R.id.content} (with the two links) and handles {@code R.id.cancel} (不同意) and
 * {@code R.id.ok} (同意); the views exist as soon as the dialog is made. Only those two buttons
 * close it.
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
