/*
 * Feeds a list of questions to a list view and draws each row with its code and URL-decoded name,
 * highlighting the selected rows. In mode 1 it highlights selectedPosition plus any row whose code
 * appears in the comma-separated selectedCodes. In other modes it highlights the rows in
 * checkedPositions and picks the icon from the question's Is_Must flag, and from selectedCodes
 * when the login info's IsAppStore is "1". getView reads the selection fields on every bind, so
 * changes show once rows are drawn again.
 */
package app.scoring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeza.model.StudentInfo;
import com.velmelix.webview.GlobalSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.TreeSet;

public class StudentQuestionAdapter extends BaseAdapter {
    public List<StudentInfo.ques_list> questions;
    public QuestionViewHolder holder;
    public LayoutInflater inflater;
    public Context context;
    public int mode;
    public int selectedPosition = -1;
    public TreeSet<Long> checkedPositions = new TreeSet<>();
/**
 * Holds comma-separated question codes and is set only by the four-argument constructor; null
 * turns off code matching in getView.
 */
public String selectedCodes;
    public GlobalSetting settings;

    public StudentQuestionAdapter(Context context, List<StudentInfo.ques_list> questions, int mode) {
        this.questions = questions;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        // The application object must be a GlobalSetting, or this cast throws ClassCastException.
        settings = (GlobalSetting) context.getApplicationContext();
    }
    public StudentQuestionAdapter(Context context, List<StudentInfo.ques_list> questions, int mode,String selectedCodes) {
        this.questions = questions;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mode = mode;
        this.selectedCodes=selectedCodes;
        settings = (GlobalSetting) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new QuestionViewHolder();
            convertView = inflater.inflate(R.layout.view_student_mark, null);
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.layout_check);
            holder.backgroundLayout = (LinearLayout) convertView.findViewById(R.id.layout_bg);
            holder.codeView = (TextView) convertView.findViewById(R.id.text_code);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_question_name);
            holder.checkIcon = (ImageView) convertView.findViewById(com.velmelix.webview.R.id.selected);
            ViewUtils.adaptLayout(holder.checkLayout, true);
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }
// A null or empty Qu_Code falls back to the 1-based row number.
if (questions.get(position).Qu_Code==null||questions.get(position).Qu_Code.equals("")){
    holder.codeView.setText((position+1)+"");
}else holder.codeView.setText(questions.get(position).Qu_Code);
        if (mode == 1) {
            // Both the background and the icon visibility are set, so a recycled row drops the
            // previous row's highlight before codes are checked.
            if (selectedPosition == position) {//如果是单选模式
                holder.backgroundLayout.setBackgroundResource(R.drawable.bg_selected);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_selected));
            } else {
                holder.backgroundLayout.setBackgroundResource(R.drawable.bg_deselected);
                holder.checkIcon.setVisibility(View.GONE);
            }
            // Runs after the selectedPosition check, so a matching code can highlight rows other
            // than selectedPosition. Entries are compared exactly: with "A1, B2", a row coded "A1"
            // matches but one coded "B2" does not, because of the space.
            if (selectedCodes!=null){
                for (int i=0;i<selectedCodes.split(",").length;i++){
                  if (selectedCodes.split(",")[i].equals(questions.get(position).Qu_Code)){
                      holder.backgroundLayout.setBackgroundResource(R.drawable.bg_selected);
                      holder.checkIcon.setVisibility(View.VISIBLE);
                      holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_selected));


                  }

                }
            }



        } else {
            if (checkedPositions.contains((long) position)) {
                // Checked rows get the ic_selected_shitu icon when Is_Must is "1" and ic_selected
                // otherwise; the background is the same either way.
                if (questions.get(position).Is_Must!=null&&questions.get(position).Is_Must.equals("1")){
                    holder.backgroundLayout.setBackgroundResource(R.drawable.bg_selected);
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_selected_shitu));
                }else {    holder.backgroundLayout.setBackgroundResource(R.drawable.bg_selected);
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_selected));
                }
                // getLoginInfo is read for each checked row. When IsAppStore is "1", a checked row
                // whose code is in selectedCodes gets ic_selected_shitu even if Is_Must is not
                // "1". In this mode, selectedCodes never affects unchecked rows.
                if (settings.getLoginInfo().IsAppStore!=null&&settings.getLoginInfo().IsAppStore.equals("1")&&selectedCodes!=null){
                    for (int i=0;i<selectedCodes.split(",").length;i++){
                        if (selectedCodes.split(",")[i].equals(questions.get(position).Qu_Code)){
                            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_selected);
                            holder.checkIcon.setVisibility(View.VISIBLE);
                            holder.checkIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_selected_shitu));


                        }

                    }
                }
            } else {
                holder.backgroundLayout.setBackgroundResource(R.drawable.bg_deselected);
                holder.checkIcon.setVisibility(View.GONE);
            }
        }
try {
    // Decoding runs after the selection styling. A malformed escape such as "50%" throws
    // IllegalArgumentException, and the raw MS_Name is shown instead.
    holder.nameView.setText(URLDecoder.decode(questions.get(position).MS_Name,"UTF-8"));
}catch (UnsupportedEncodingException e) {
    e.printStackTrace();
}catch (IllegalArgumentException e) {
    holder.nameView.setText(questions.get(position).MS_Name);
}
        return convertView;
    }

    public class QuestionViewHolder {
        public LinearLayout checkLayout;
        public LinearLayout backgroundLayout;
        public TextView codeView;
        public TextView nameView;
        public ImageView checkIcon;
    }
}
