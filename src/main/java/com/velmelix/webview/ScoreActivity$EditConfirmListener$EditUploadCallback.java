package com.velmelix.webview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.score.AnimatedMessageDialog;

import app.scoring.SignatureCallback;

/**
 * Runs when the signature dialog returns. It shows an upload loading dialog, stores the filtered
 * signature bitmap and the exam name, then submits the reason.
 */
public class ScoreActivity$EditConfirmListener$EditUploadCallback implements SignatureCallback {
    public final ScoreActivity$EditConfirmListener confirmListener;

    public ScoreActivity$EditConfirmListener$EditUploadCallback(ScoreActivity$EditConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override // app.scoring.SignatureCallback
    public void onSignature(Object callback) {
        ScoreActivity.setMarkHelper(confirmListener.activity, AnimatedMessageDialog.showLoading(confirmListener.activity, "正在上传成绩", true, false, null));
        // The result is cast to Bitmap, so any other result type throws ClassCastException.
        ScoreActivity.setBitmap(confirmListener.activity, ScoreActivity.applyBitmapFilter(confirmListener.activity, (Bitmap) callback));
        ScoreActivity.setExamName(confirmListener.activity, ScoreActivity.fetchExamName(confirmListener.activity));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 15;
        options.inTempStorage = new byte[5120];
        BitmapFactory.decodeFile(ScoreActivity.getExamName(this.confirmListener.activity), options);
        // A null exam info or a non-null E_ID goes to showHint. Only exam info with a null E_ID
        // goes to showTip. Both get the trimmed reason.
        if (confirmListener.activity.dataHolder.getExamInfo() == null || confirmListener.activity.dataHolder.getExamInfo().E_ID != null) {
            ScoreActivity.showHint(confirmListener.activity, confirmListener.input.getText().toString().trim());
        } else {
            ScoreActivity.showTip(confirmListener.activity, confirmListener.input.getText().toString().trim());
        }
    }
}
