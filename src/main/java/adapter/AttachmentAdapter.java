/*
 * Feeds a list or grid widget one square thumbnail per attachment path: new views are built in
 * code, recycled ones are rebound, and each path takes either a network image load or a fixed
 * icon.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;
import com.velmelix.webview.R;

import app.scoring.AppUtils;

/**
 * Thumbnails of a question's attachments. AttachList holds server paths: a JPEG is loaded from
 * ipPrefix + ipconfig + path, any other file shows the media icon. Rows are built in code.
 */
public class AttachmentAdapter extends BaseAdapter {
    public Context context;
    /**
     * Must be non-null, since its length is the row count and its order is the row order.
     */
    public String[] attachList;

    public AttachmentAdapter(Context context, String[] attachList) {
        this.context = context;
        this.attachList = attachList;
    }

    @Override
    public int getCount() {
        return attachList.length;
    }

    @Override
    public Object getItem(int position) {
        return attachList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be one of the ImageViews built below, or this cast fails.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            int size = AppUtils.dpToPx(context, 80);
            imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // The margins are raw pixels, while the 80 size is converted from dp.
            params.setMargins(8, 8, 8, 8);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String path = attachList[position];
        if (AppUtils.getMimeType(path).equals("image/jpeg")) {
            SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            Ion.with(imageView)
                    .placeholder(R.drawable.bg_noimg).error(R.drawable.error_load)
                    .load(sp.getString("ipPrefix", "http://") + sp.getString("ipconfig", "") + path);
        } else {
            // Setting the icon here also replaces any thumbnail left on a recycled view.
            imageView.setImageResource(R.drawable.audio_bg);
        }
        return imageView;
    }
}
