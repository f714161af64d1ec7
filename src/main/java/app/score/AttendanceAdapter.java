/*
 * Binds a list of attendance records, each a map read through the keys "itemName", "itemXuehao"
 * and "itemZhuangtai", to rows of a list view. getView reuses row views through a ViewHolder kept
 * as the view's tag. On every call it reads display settings from the "user_info" shared
 * preferences to decide whether the name and number texts show. The row at selectedPosition gets
 * the checked background and light text. Other rows get the content background and dark text, and
 * when keyword is non-empty the first match in the name or number is colored.
 */
package app.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.scoring.ViewUtils;

import java.util.HashMap;
import java.util.List;

public class AttendanceAdapter extends BaseAdapter {
    /**
     * Backing list that getCount, getItem and getView all index into, so it must be set before the
     * adapter is attached to a list.
     */
    public List<HashMap<String, Object>> items;
    public Context context;

    // 当前选中项的位置
    public int selectedPosition = 0;
        /**
         * Reassigned on every getView call, so it holds the holder of whichever row was bound
         * last.
         */
        public ViewHolder holder;
        /**
         * Compared with equals in getView, so it must not be null; an empty string turns
         * highlighting off.
         */
        public String keyword;

    public AttendanceAdapter(Context context, List<HashMap<String, Object>> items, String keyword) {
        this.items = items;
        this.context = context;
        this.keyword = keyword;
    }


    /**
     * Colors from the first indexOf match to that index plus the keyword length; for "Li Ming" and
     * keyword "Ming" the span covers 3 to 7. Callers check contains first.
     */
    public final void highlightKeyword(TextView textView, String fullText) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(fullText);
        int keywordColor = Color.parseColor("#297BE7"); // 指定色值
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(keywordColor);
        spannableString.setSpan(colorSpan, fullText.indexOf(keyword), fullText.indexOf(keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    public List<HashMap<String, Object>> getItems() {
        return items;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so visible rows are rebound from
     * the new list.
     */
    public void setItems(List<HashMap<String, Object>> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * ViewHolder类用于缓存控件
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView idText;
        public TextView statusText;
        public LinearLayout container;
        public LinearLayout rowBackground; // 背景布局
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    /**
     * Cached from the "showName" preference, which is stored as a string and parsed with parseInt.
     */
    public int showNameSetting;
    public Boolean nameChecked = true, numberChecked = true;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A layout is inflated only when no recycled view is passed in; otherwise the holder comes
        // back from the tag.
        if (convertView == null) {
            // 加载布局为一个视图
            view = LayoutInflater.from(context).inflate(R.layout.attendance_item, null);
            // 在view视图中查找各个控件
            holder = new ViewHolder();
            holder.container = view.findViewById(R.id.box);
            ViewUtils.adaptLayout(holder.container, true);
            holder.icon = view.findViewById(R.id.icon);
            holder.nameText = view.findViewById(R.id.name);
            holder.idText = view.findViewById(R.id.number);
            holder.statusText = view.findViewById(R.id.status);
            holder.rowBackground = view.findViewById(R.id.rowBackground);
            view.setTag(holder); // 绑定ViewHolder对象
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag(); // 取出ViewHolder对象
        }
        HashMap<String, Object> item = items.get(position);
        // Preferences are read again for each row, so a setting change shows on the next rebind.
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (sp.contains("showName")) {
            String value = sp.getString("showName", null);
            showNameSetting = Integer.parseInt(value);
            if(showNameSetting == 1){
                holder.nameText.setVisibility(View.GONE);
            }
        }
        holder.nameText.setText((String)item.get("itemName"));
        String number = (String) item.get("itemXuehao");
        holder.idText.setText(number);
        if (number != null && number.equals("")) {
            holder.idText.setVisibility(View.GONE);
        } else if (number != null && !number.equals("")) {
            holder.idText.setText(number);
        }

        if (sp.contains("numCheck")) {
            String str = sp.getString("numCheck", null);
            // Any stored value other than "true" counts as unchecked; a missing key defaults to
            // checked.
            if (str.equals("true")) {
                numberChecked = true;
            } else numberChecked = false;
        } else {
            numberChecked = true;
        }
        if (sp.contains("nameCheck")) {
            String str = sp.getString("nameCheck", null);
            if (str.equals("true")) {
                nameChecked = true;
            } else nameChecked = false;
        } else {
            nameChecked = true;
        }

        // Each branch sets both views, so a recycled row never keeps an old visibility. With both
        // unchecked, the last branch still shows the number.
        if (nameChecked && numberChecked) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.idText.setVisibility(View.VISIBLE);
        } else if (nameChecked) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.idText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.GONE);
            holder.idText.setVisibility(View.VISIBLE);
        }
        // A "showName" value of 1 is applied last, so it hides the name even when the name
        // checkbox is on.
        if (sp.contains("showName") && showNameSetting == 1) {
            holder.nameText.setVisibility(View.GONE);
        }


        String status = (String) item.get("itemZhuangtai");
        // Only this exact status string shows the status label; null or any other value hides it.
        if (status != null && status.equals("缺考")) {
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }



        // 设置背景色
        if (selectedPosition == position) {
            // The selected row gets no keyword highlight, so its texts stay as plain strings set
            // above.
            holder.rowBackground.setBackgroundColor(context.getResources().getColor(R.color.checked));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.light));
            holder.idText.setTextColor(context.getResources().getColor(R.color.light));
        } else {
            // 设置未选中项的背景色
            holder.rowBackground.setBackgroundColor(context.getResources().getColor(R.color.content));
            holder.nameText.setTextColor(context.getResources().getColor(R.color.dark));
            holder.idText.setTextColor(context.getResources().getColor(R.color.dark));
            // Highlighting applies only to unselected rows and only when a keyword is given.
            if (!keyword.equals("")) {
                if (sp.contains("showName")) {
                    String value = sp.getString("showName", null);
                    showNameSetting = Integer.parseInt(value);
                    if(showNameSetting == 1){
                        holder.nameText.setVisibility(View.GONE);
                    }
                }
                // The name is cast to String, and highlighting replaces its plain text with a
                // colored spannable.
                if(!keyword.equals("") && ((String)item.get("itemName")).contains(keyword)){
                    highlightKeyword(holder.nameText, (String) item.get("itemName"));
                }
                String xuehao = (String) item.get("itemXuehao");
                // The number is checked for null and emptiness before contains, since a record may
                // have no number.
                if(xuehao != null && !xuehao.equals("")) {
                    if (!keyword.equals("")
                            && ((String) item.get("itemXuehao")).contains(keyword)) {
                        highlightKeyword(holder.idText, (String) item.get("itemXuehao"));
                    }
                }
            }
        }

        return view;
    }
}
