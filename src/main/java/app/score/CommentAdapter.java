/*
 * Binds a list of remarks to list rows, showing each remark's Content after URL-decoding it as
 * UTF-8. Rows are inflated once and then recycled: the first bind stores a ViewHolder as the row's
 * tag and later binds fetch it back, so view lookup and adaptLayout run only for newly inflated
 * rows.
 */
package app.score;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.R;

import com.tormeza.model.CommentInfoModle;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount reads its size on every call, so it must not be null.
     */
    public List<CommentInfoModle.remarkList> remarks;

    public LayoutInflater inflater;
    /**
     * Reassigned on every getView, so it only refers to the most recently bound row.
     */
    public ViewHolder holder;
    public class ViewHolder {
        public TextView textView;
        public LinearLayout layout;
    }

    public CommentAdapter(Context context, List<CommentInfoModle.remarkList> remarks, Activity activity) {
        this.remarks = remarks;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return remarks.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(2131427413, null);
            holder.layout = (LinearLayout) convertView.findViewById(2131231321);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            ViewUtils.adaptLayout(holder.layout,true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            // URLDecoder turns %XX escapes into UTF-8 text and '+' into a space, so "a%20b+c"
            // shows as "a b c"; UTF-8 is always supported, so the catch only satisfies the checked
            // exception.
            holder.textView.setText(URLDecoder.decode(remarks.get(position).Content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return convertView;
    }

}
