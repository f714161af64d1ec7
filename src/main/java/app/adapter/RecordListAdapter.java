/*
 * Renders scan records into list rows, where each record is a HashMap keyed by string, showing
 * score, student name and number, creation time and mark sheet name. The constructor reads two
 * display switches from the "user_info" preferences once; to apply later changes, call
 * loadPreferences again and redraw. A row whose uploadState is "-1" gets a red "(未上传)" suffix
 * after its score. Rows alternate between the listEven and backwhitce backgrounds by index.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormeza.model.MarkSheet.MarkData;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;

import app.scoring.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class RecordListAdapter extends BaseAdapter {
    public Context context;
    /**
     * Held by reference, not copied. getCount has no null check, so this list must be non-null
     * before the list asks for rows.
     */
    public List<HashMap<String, Object>> items;
    public LayoutInflater inflater = null;
    /**
     * Used in getView to parse each row's marksheet JSON into MarkData.
     */
    public Gson gson = new Gson();
    /**
     * Both flags default to true and are overwritten by loadPreferences in the constructor.
     */
    public boolean showName = true;
    public boolean showNumber = true;

    public RecordListAdapter(Context context, List<HashMap<String, Object>> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        GlobalSetting setting = (GlobalSetting) context.getApplicationContext();
        loadPreferences();
    }

    /**
     * Each flag is true when its key is absent. When the key is present, only the exact stored
     * text "true" turns the flag on, so "True" or "1" turn it off.
     */
    public final void loadPreferences() {
        SharedPreferences preferences = context.getSharedPreferences("user_info", context.MODE_PRIVATE);

        if (preferences.contains("numCheck")) {
            String value = preferences.getString("numCheck", null);
            if (value.equals("true"))
                showNumber = true;
            else
                showNumber = false;
        } else {
            showNumber = true;
        }

        if (preferences.contains("nameCheck")) {
            String value = preferences.getString("nameCheck", null);
            if (value.equals("true"))
                showName = true;
            else
                showName = false;
        } else {
            showName = true;
        }
    }


    /**
     * Swaps the list and redraws the rows. The preference flags are not reloaded here.
     */
    public void setItems(List<HashMap<String, Object>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }
    /**
     * Holds the row's child views in its tag, so a recycled row skips findViewById.
     */
    public static class RecordHolder{
        public TextView score;
        public TextView studentName;
        public TextView studentNum;
        public TextView markSheetName;
        public TextView createTime;
        public LinearLayout layout;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each map must hold uploadState, score and marksheet, because toString is called on them
        // unconditionally. studentName and studentNum are read only while their flags are on.
        final HashMap<String, Object> map = items.get(position);
        RecordHolder holder;
        if (convertView == null) {
            holder = new RecordHolder();
            convertView = inflater.inflate(R.layout.scan_record_list_item, null);

            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_record_item);
            if (holder.layout != null)
                ViewUtils.adaptLayout(holder.layout, true);

            holder.score = (TextView) convertView.findViewById(R.id.record_item_score);
            holder.studentName = (TextView) convertView.findViewById(R.id.record_item_studentname);
            holder.studentNum = (TextView) convertView.findViewById(R.id.record_item_stunum);
            holder.createTime = (TextView) convertView.findViewById(R.id.record_item_createtime);
            holder.markSheetName = (TextView) convertView.findViewById(R.id.record_item_markname);

            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        // uploadState is compared as text, so an Integer -1 and a String "-1" both match through
        // toString.
        if(items.get(position).get("uploadState").toString().equals("-1")){
            // the five characters after the score are coloured red
            SpannableString spanText = new SpannableString(items.get(position).get("score").toString()+"(未上传)");
            // The span covers the five characters of "(未上传)" right after the score. For score "85"
            // it runs from index 2 to 7, so only the suffix turns red.
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#f5321e")), items.get(position).get("score").toString().length(),
                    items.get(position).get("score").toString().length()+5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.score.setText(spanText);
        }else {
            holder.score.setText(items.get(position).get("score").toString());
        }

        if (showName)
            holder.studentName.setText(items.get(position).get("studentName").toString());

        // With both flags on, the number is wrapped in parentheses to follow the name, as in
        // "(1024)". With only showNumber on, it appears bare. With showNumber off, the field is
        // not set here.
        if (showName && showNumber)
            holder.studentNum.setText("(" + items.get(position).get("studentNum").toString() + ")");
        else if (showNumber)
            holder.studentNum.setText(items.get(position).get("studentNum").toString());


        // Drops the first two and last three characters of the stored text, so the value must be
        // at least 5 characters long. For example, a 19-character value keeps indices 2 to 15.
        if (items.get(position).get("CreateTime")!=null){
		String timestring= items.get(position).get("CreateTime").toString();
        String createtime=timestring.substring(2,timestring.length()-3);
        holder.createTime.setText(createtime);
        }
        try {
            // MS_Name is URL-decoded as UTF-8. Malformed percent-encoding makes URLDecoder throw
            // IllegalArgumentException, and the handler below then shows the raw name.
            String name = URLDecoder.decode(gson.fromJson(items.get(position).get("marksheet").toString(), MarkData.class).MS_Name, "UTF-8");
            holder.markSheetName.setText(name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            holder.markSheetName.setText(gson.fromJson(items.get(position).get("marksheet").toString(), MarkData.class).MS_Name);
        }

        // Indices 0, 2 and 4 get listEven, and odd indices get backwhitce. The background is set
        // on every bind, so a recycled view takes the colour of its new position.
        if(position % 2 ==0){
            convertView.setBackgroundResource(R.color.listEven);
        }else {
            convertView.setBackgroundResource(R.color.backwhitce);
        }

        return convertView;
    }


    /**
     * This returns null and getItemId returns 0, so callers read from items directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
