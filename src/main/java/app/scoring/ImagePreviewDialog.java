/*
 * Shows a title-less dialog with two images that Ion loads asynchronously from URLs given to the
 * constructor: a thumbnail, and a full image scaled with fitCenter. Both loads show the same
 * loading drawable as the placeholder and on error. An OK button closes the dialog.
 */
package app.scoring;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;

/**
 * 图片预览对话框
 */
public class ImagePreviewDialog extends Dialog {
    public String thumbnailUrl;
    public ImageView thumbnailView;
    public ImageView imageView;
    public Context context;
    public String imageUrl;

    public ImagePreviewDialog(Context context, int theme, SignatureCallback listener, String thumbnailUrl, String imageUrl,
                              boolean cancelable) {
        super(context, theme);
        this.context = context;
        this.thumbnailUrl = thumbnailUrl;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which must follow any requestWindowFeature call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.layout_dialog_image_preview);
        LinearLayout layoutDirect = (LinearLayout) findViewById(R.id.layout_check);
        ViewUtils.adaptLayout(layoutDirect, true);

        thumbnailView = (ImageView) findViewById(R.id.view_image_preview);
        // The thumbnail load is bound straight to its view, while the full image goes through a
        // bitmap request built from the stored context and then into imageView.
        Ion.with(thumbnailView)
                .placeholder(R.drawable.ic_image_animation_loading).error(R.drawable.ic_image_animation_loading).load(thumbnailUrl);

        imageView = (ImageView) findViewById(R.id.view_image);
        Ion.with(context)
                .load(imageUrl).withBitmap().fitCenter()
                .placeholder(R.drawable.ic_image_animation_loading).error(R.drawable.ic_image_animation_loading)
                .intoImageView(imageView);

        Button btnOk = (Button) findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception from dismiss is caught and printed, so a tap never passes an
                    // error out of the click handler.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
