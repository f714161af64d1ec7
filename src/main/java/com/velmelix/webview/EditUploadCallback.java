/*
 * Runs when the signature dialog hands back its result. It shows a loading dialog and stores a
 * resized copy of the signature on the activity. It then saves a screenshot, keeps that file's
 * path, and uploads the score with the trimmed reason.
 */
package com.velmelix.webview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.score.AnimatedMessageDialog;

import app.scoring.SignatureCallback;

public class EditUploadCallback implements SignatureCallback {

    public final EditSubmitListener editSubmitListener;

    public EditUploadCallback(EditSubmitListener editSubmitListener){
        this.editSubmitListener = editSubmitListener;
    }
    @Override
    public void onSignature(Object result) {
        OsceNowScoresPreviousNextActivity.setBaseResultScoresDB(editSubmitListener.activity, AnimatedMessageDialog.showLoading(editSubmitListener.activity, "正在上传成绩",true,false, null));
        // The cast expects a Bitmap, so any other result type throws ClassCastException here.
        OsceNowScoresPreviousNextActivity.setBit(editSubmitListener.activity, editSubmitListener.activity.resizeBitmap((Bitmap)result));
        OsceNowScoresPreviousNextActivity.setSignatureFilePath(editSubmitListener.activity, editSubmitListener.activity.saveScreenshot());
        Bitmap photo;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 15;
        options.inTempStorage = new byte[5 * 1024];
        photo = BitmapFactory.decodeFile(OsceNowScoresPreviousNextActivity.getSignatureFilePath(editSubmitListener.activity), options);
        // The reason is read again from the same EditText, trimmed as in onClick.
        editSubmitListener.activity.uploadScore(0,editSubmitListener.editText.getText().toString().trim());
    }
}
