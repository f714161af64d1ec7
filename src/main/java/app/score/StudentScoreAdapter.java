/*
 * Shows each student in the marking list with a position label, an optional name, whether an
 * answer exists, a marking status, and the score once marking is complete. displayMode decides
 * whether the name is shown. The number of questions in the question description is the line
 * between finished and unfinished marking. updateData replaces both the student list and the
 * description before notifying the view, so status and score are judged against the description
 * passed with that list.
 */
package app.score;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeza.model.DocumentWriteQuestionDescriptionModel;
import com.tormeza.model.DocumentWriteStudentListModel;
import com.velmelix.webview.GlobalSetting;

import app.scoring.ViewUtils;

import java.util.List;

/**
 * 学生评分适配器类，实现阅卷界面的考生列表显示
 */
public class StudentScoreAdapter extends BaseAdapter {

	public List<DocumentWriteStudentListModel.StudentList> students;
	public Context context;
	public LayoutInflater inflater = null;
	public DocumentWriteQuestionDescriptionModel questionDescription;
	/**
	 * getView compares this with equals, so it must not be null.
	 */
	public String displayMode;	//显示模式： "0"-只显示位次，其他-位次+名字

	public StudentScoreAdapter(Context context, List<DocumentWriteStudentListModel.StudentList> students,
			DocumentWriteQuestionDescriptionModel questionDescription,
			String mode) {
		this.context = context;
		this.students = students;
		this.inflater = LayoutInflater.from(context);
		GlobalSetting globle = (GlobalSetting) context.getApplicationContext();
		this.questionDescription = questionDescription;
		this.displayMode = mode;
	}

	public List<DocumentWriteStudentListModel.StudentList> getStudents() {
		return students;
	}

	public void updateData(List<DocumentWriteStudentListModel.StudentList> students,
                           DocumentWriteQuestionDescriptionModel questionDescription) {
		this.questionDescription = questionDescription;
		this.students = students;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		return students != null ? students.size() : 0;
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
		StudentScoreHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new StudentScoreHolder();
			view = inflater.inflate(2131427438, null);
			holder.rowLayout = (LinearLayout)view.findViewById(2131231343);
			// The row layout may be missing from the inflated view, so it is adapted only when
			// found.
			if (holder.rowLayout != null) {
				ViewUtils.adaptLayout(holder.rowLayout, true);
			}
			holder.orderText = (TextView)view.findViewById(2131231491);
			holder.nameText = (TextView)view.findViewById(2131231426);
			StudentScoreHolder.setLeftIcon(holder, (ImageView)view.findViewById(2131231771));
			holder.emptyText = (TextView)view.findViewById(2131231446);
			StudentScoreHolder.setRightIcon(holder, (ImageView)view.findViewById(2131231395));
			holder.statusText = (TextView)view.findViewById(2131231741);
			holder.scoreText = (TextView)view.findViewById(2131231622);
			view.setTag(holder);
		} else {
			holder = (StudentScoreHolder) view.getTag();
		}

		// Both modes write the position label: OrderNum 5 gives '第5位考生'. Mode "0" hides the name;
		// any other mode shows 'StudentName(U_Name)'.
		if (displayMode.equals("0")) {
			holder.orderText.setText("第" + students.get(position).OrderNum + "位考生");
			holder.nameText.setVisibility(View.GONE);
		} else {
			holder.nameText.setVisibility(View.VISIBLE);
			holder.orderText.setText("第" + students.get(position).OrderNum + "位考生");
			holder.nameText.setText(students.get(position).StudentName + "(" + students.get(position).U_Name + ")");
		}
		// An AnswerScore_ID of "0" means no answer: both icons are hidden and the empty label is
		// shown.
		if (students.get(position).AnswerScore_ID.equals("0")) {
			StudentScoreHolder.getLeftIcon(holder).setVisibility(View.GONE);
			holder.emptyText.setVisibility(View.VISIBLE);
			StudentScoreHolder.getRightIcon(holder).setVisibility(View.GONE);
		} else {
			StudentScoreHolder.getLeftIcon(holder).setVisibility(View.VISIBLE);
			holder.emptyText.setVisibility(View.GONE);
			StudentScoreHolder.getRightIcon(holder).setVisibility(View.VISIBLE);
		}
		// ScoreCount "0" means unmarked. Otherwise, with 4 questions in the description, a count
		// of 4 or more means marked, -1 means not uploaded, and 1 to 3 mean unmarked. Without a
		// description or question list, any count other than 0 or -1 means marked.
		if (students.get(position).ScoreCount.equals("0")) { //未评分
			holder.statusText.setTextColor(context.getResources().getColor(2131034160));
			holder.statusText.setText("未评分");
		} else {
			if (questionDescription == null || questionDescription.QuesList == null
					|| (Integer.valueOf(students.get(position).ScoreCount) >= questionDescription.QuesList.size()
					|| Integer.valueOf(students.get(position).ScoreCount) == -1)) {
				if (students.get(position).ScoreCount.equals("-1")) { //未上传图片
					holder.statusText.setTextColor(context.getResources().getColor(2131034391));
					holder.statusText.setText("未上传");
				} else {  //已评分
					holder.statusText.setTextColor(context.getResources().getColor(2131034254));
					holder.statusText.setText("已评分");
				}
			} else {  //未评分
				holder.statusText.setTextColor(context.getResources().getColor(2131034160));
				holder.statusText.setText("未评分");
			}
		}
		// The score is blanked while the count is below the question count, for example 2 of 4. -1
		// is also below it, so not-uploaded rows show no score when a description is present.
		// Without one, the raw Score is shown.
		if (questionDescription != null && questionDescription.QuesList != null
				&& (Integer.valueOf(students.get(position).ScoreCount) < questionDescription.QuesList.size())) {   //过滤掉未完成评分的分数
			holder.scoreText.setText("");
		} else {
			holder.scoreText.setText(students.get(position).Score);
		}
		
		// The background is set on every bind because a recycled row still carries the background
		// of its previous position.
		if (position % 2 == 0) {
			view.setBackgroundResource(2131034482);
		} else {
			view.setBackgroundResource(2131034240);
		}
		return view;
	} 
	
	/**
	 * Static, so it holds no reference to the adapter. Its static icon accessors take the holder,
	 * and each setter returns the view it stored.
	 */
	public static class StudentScoreHolder {
		public LinearLayout rowLayout;
		public TextView orderText;
		public TextView nameText;
		public TextView emptyText;
		public ImageView leftIcon;
		
		public static ImageView getLeftIcon(StudentScoreHolder holder) {
			return holder.leftIcon;
		}
		
		public static ImageView setLeftIcon(StudentScoreHolder holder, ImageView iv) {
			holder.leftIcon = iv;
			return iv;
		}
		
		/**@description：右侧图标*/
		public ImageView rightIcon;
		
		public static ImageView getRightIcon(StudentScoreHolder holder) {
			return holder.rightIcon;
		}
		
		public static ImageView setRightIcon(StudentScoreHolder holder, ImageView iv) {
			holder.rightIcon = iv;
			return iv;
		}
		
		public TextView statusText;
		public TextView scoreText;
	}

}
