package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormeza.model.ExamUserInfo;
import com.velmelix.ExamStation.NewMainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 按组考试考生列表适配器: one row per candidate of the group called in next, the comma-separated
 * NextTrueName (or NextStuExamNumber when the station shows exam numbers, showName "1").
 * Mode 0 shows the rows once; mode 1 repeats them without end, so the list the ScrollTask moves
 * keeps scrolling when the group does not fit on the screen.
 */
public class ExamListAdapter extends BaseAdapter {
    public NewMainActivity activity;
    public ExamUserInfo userInfo;
    public int mode;
    public String[] names = new String[0];

    public ExamListAdapter(NewMainActivity activity, ExamUserInfo userInfo) {
        this.activity = activity;
        setUserInfo(userInfo, 0);
    }

    public void setUserInfo(ExamUserInfo userInfo, int mode) {
        this.userInfo = userInfo;
        this.mode = mode;
        String value = null;
        if (userInfo != null) {
            value = "1".equals(activity.displayMode) ? userInfo.NextStuExamNumber : userInfo.NextTrueName;
        }
        names = (value == null || value.equals("")) ? new String[0] : value.split(",");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mode == 1 && names.length > 0) {
            return Integer.MAX_VALUE;
        }
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position % names.length];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameText;
        if (convertView == null) {
            nameText = new TextView(activity);
            nameText.setPadding(10, 10, 10, 10);
        } else {
            nameText = (TextView) convertView;
        }
        String name = (String) getItem(position);
        try {
            nameText.setText(URLDecoder.decode(name, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            nameText.setText(name);
        }
        return nameText;
    }
}
