package com.velmelix.webview;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.score.AnimatedMessageDialog;
import app.adapter.ScoreTableAdapter;
import app.scoring.ScoreSelectDialog;
import app.scoring.ScoreSheetDialog;
import app.scoring.ScoreTableDialog;
import com.tormeza.model.LoginInfoType;
import com.tormeza.model.StudentInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public class ResponseActivity
		extends Activity implements StudentListAdapter.PositionListener,
		ScoreSheetDialog.OnSubmitListener, ScoreSelectDialog.SingleScoreListener, StudentListAdapter.StudentSelectListener,
		ScoreTableDialog.ScoreSubmitListener {

	public LinearLayout bottomLayout;
	public TextView countText;
	public GlobalSetting globalSetting;

	public LoginInfoType loginInfo;
	public AnimatedMessageDialog loadingDialog;

	public LinearLayout controlLayout, bottomLayout5, allocateLayout, headerLayout, footerLayoutOne, footerLayoutTwo;
	public TextView classText, classText2, hintTextD;

	public ListView studentListView;

	public ArrayList<HashMap<String, Object>> allStudents = new ArrayList<>();
	public ArrayList<HashMap<String, Object>> answeredStudents = new ArrayList<>();
	public StudentListAdapter presenter;

	public ScoreTableAdapter dataManager;

	public int pageIndex = 0;
	public long elapsedMillis;
	public Boolean allocatedFlag;
	public int counter = 0;
	public ArrayList<HashMap<String, Object>> pendingList = new ArrayList<>();

	/**
	 * Every call records its time, even a rapid one, so steady tapping under one second apart
	 * keeps returning true until a full one-second gap passes.
	 */
	public boolean isRapidClick() {
		long currentTime = System.currentTimeMillis();
		boolean isRapid = (currentTime - elapsedMillis < 1000);
		elapsedMillis = currentTime;
		return isRapid;
	}

	/**
	 * Removes entries flagged IsDel "1" from the caller's list in place. The iterator's remove
	 * avoids ConcurrentModificationException. The filtered list is then stored globally.
	 */
	public final void filterDeleted(List<StudentInfo.ques_list> sourceList) {
		Iterator<StudentInfo.ques_list> iterator = sourceList.iterator();
		while (iterator.hasNext()) {
			StudentInfo.ques_list item = iterator.next();
			if (item.IsDel != null && item.IsDel.equals("1")) {
				iterator.remove();
			}
		}

		// globalSetting is fetched lazily, so this can run before it has been assigned elsewhere.
		if (globalSetting == null)
			globalSetting = (GlobalSetting) getApplication();
		globalSetting.setQuestionList(sourceList);
	}


	public void showMainView() {
		if (globalSetting.getLoginInfo().IsMain != null && globalSetting.getLoginInfo().IsMain.equals("1")) {
			hintTextD.setVisibility(View.VISIBLE);
		}
		classText.setVisibility(View.GONE);
		bottomLayout5.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.GONE);
	}

	public final void showErrorDialog() {
		loadMarkSheetIfNotGuide();
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		// Unlike showMainView, this needs IsMain to be non-null.
		if (!globalSetting.getLoginInfo().IsMain.equals("1") && globalSetting.getSwitchState().equals("3")) {
			builder.setMessage("主考官还未开始对该考生进行评分，请等待主考官先进入。");
		} else {
			builder.setMessage("评分表可能已经更换，请重新获取评分表。");
		}
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}


	public final Bitmap resizeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Scales to exactly 568x300 without keeping the aspect ratio; a 1136x600 input scales by
		// 0.5 on both axes.
		matrix.postScale((float) 568 / width, (float) 300 / height);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		Log.i("resizedBitmap.width", resizedBitmap.getWidth() + "");
		Log.i("resizedBitmap.height", resizedBitmap.getHeight() + "");
		return resizedBitmap;
	}


	public void updateLayoutByRole() {
		if (globalSetting.getLoginInfo().IsMain.equals("1")) {
			hintTextD.setVisibility(View.GONE);
			classText.setVisibility(View.VISIBLE);
			bottomLayout5.setVisibility(View.GONE);
			controlLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout5.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns early with no view or adapter change when AllocateCount is null or empty. Otherwise
	 * it must parse as an integer, and allocatedFlag must be set before the call.
	 */
	public final void allocateStudents(int count) {
		if (globalSetting.getLoginInfo().AllocateCount == null ||
				globalSetting.getLoginInfo().AllocateCount.equals(""))
			return;

		pendingList.clear();
		// Pre-allocation takes SE_Status "0", or "1" still marked 未考; once allocatedFlag is true
		// only "0" qualifies. Entries are taken in list order up to AllocateCount, so with "2" and
		// three eligible students only the first two are kept.
		for (int i = 0; i < allStudents.size(); i++) {
			boolean condition1 = (!allocatedFlag &&
					(allStudents.get(i).get("SE_Status").equals("0") ||
							(allStudents.get(i).get("SE_Status").equals("1") &&
									allStudents.get(i).get("itemZhuangtai").equals("未考")))) &&
					(pendingList.size() < Integer.valueOf(globalSetting.getLoginInfo().AllocateCount));
			if (condition1 || (allocatedFlag && allStudents.get(i).get("SE_Status").equals("0") &&
					(pendingList.size() < Integer.valueOf(globalSetting.getLoginInfo().AllocateCount)))) {

				// The listed keys must be present on every student, while Qu_Code and Qu_ID are
				// copied only when present.
				HashMap<String, Object> allocatedStudent = new HashMap<>();
				allocatedStudent.put("U_ID", allStudents.get(i).get("U_ID").toString());
				allocatedStudent.put("itemName", allStudents.get(i).get("itemName").toString());
				allocatedStudent.put("itemXuehao", allStudents.get(i).get("itemXuehao").toString());
				allocatedStudent.put("itemKaohao", allStudents.get(i).get("itemKaohao").toString());
				allocatedStudent.put("itemBanJi", allStudents.get(i).get("itemBanJi").toString());
				allocatedStudent.put("itemZhuangtai", allStudents.get(i).get("itemZhuangtai").toString());
				allocatedStudent.put("itemFenshu", allStudents.get(i).get("itemFenshu").toString());
				allocatedStudent.put("MS_ID", allStudents.get(i).get("MS_ID").toString());
				allocatedStudent.put("SE_Status", allStudents.get(i).get("SE_Status").toString());
				allocatedStudent.put("SI_ID", allStudents.get(i).get("SI_ID").toString());
				allocatedStudent.put("sore", allStudents.get(i).get("sore").toString());

				if (allStudents.get(i).get("Qu_Code") != null)
					allocatedStudent.put("Qu_Code", allStudents.get(i).get("Qu_Code").toString());
				if (allStudents.get(i).get("Qu_ID") != null)
					allocatedStudent.put("Qu_ID", allStudents.get(i).get("Qu_ID").toString());
				pendingList.add(allocatedStudent);
			}

			// pageIndex only grows while count is 0 and is never reset here, so repeated calls
			// with 0 keep adding to it. It counts every matching student, not just those within
			// the cap.
			if (count == 0 && (allStudents.get(i).get("SE_Status").equals("0") ||
					allStudents.get(i).get("SE_Status").equals("1") ||
					allStudents.get(i).get("itemZhuangtai").equals("未考")))
				pageIndex++;
		}

		if (pendingList != null && pendingList.size() > 0) {
			headerLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			countText.setText("本考站已考评" + answeredStudents.size() + "人。");
			bottomLayout.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.GONE);
		}

		// Called even when nothing was allocated, so the table is cleared rather than left showing
		// the previous allocation.
		dataManager.updateItems(pendingList);
	}

	public class RefreshTask extends TimerTask {
		public RefreshTask() {
		}

		/**
		 * Run by a Timer on its own thread, not the UI thread.
		 */
		public void run() {
			resetViews(ResponseActivity.this);
		}
	}

	public class AllocateTask extends TimerTask {
		public AllocateTask() {
		}

		public void run() {
			int active = 0;
			// A null list skips both branches, while applyPage and loadPrefs still run.
			if (getQueryList(ResponseActivity.this) != null && getQueryList(ResponseActivity.this).size() == 0) {
				if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("4") &&
						getGlobalSetting(ResponseActivity.this).getLoginInfo().IsFirstSkill.equals("1")) {
					refreshAll(ResponseActivity.this);
				} else {
					if (getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("3")) {
						refreshAll(ResponseActivity.this);
					}
				}
			} else {
				if (getQueryList(ResponseActivity.this) != null) {
					// Resets the waiting counter to 0 before counting this pass.
					setCounter(ResponseActivity.this, active);
					for (int i = 0; i < getQueryList(ResponseActivity.this).size(); i++) {
						// A null AllocateCount, or a count of 1, takes the single-allocation path.
						// Any other count compares the number of waiting (status "0") entries
						// against that count.
						if (getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount == null ||
								(!(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount == null) &&
										(!getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount.equals("") &&
												Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount) ==
														1))) {

							if ((getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("4") &&
									getGlobalSetting(ResponseActivity.this).getLoginInfo().IsFirstSkill.equals("1")) ||
									(getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("3"))) {

								// Only the last entry is tested here, so refreshAll runs at most
								// once from this branch per pass.
								if ((i == getQueryList(ResponseActivity.this).size() - 1) &&
										!(((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("0"))) {

									if ((((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("4") ||
											((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("3")) ||
											!(((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("0"))) {
										refreshAll(ResponseActivity.this);
									}
								}
							}
						} else {
							if (((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("0")) {
								nextCounter(ResponseActivity.this);
								Log.i("waitStuCounts", getCounter(ResponseActivity.this) + "");
								if ((i == getQueryList(ResponseActivity.this).size() - 1)
										&& (getCounter(ResponseActivity.this) < Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount))
										) {
									refreshAll(ResponseActivity.this);
								}
							} else {
								if (i == getQueryList(ResponseActivity.this).size() - 1
										&& (getCounter(ResponseActivity.this) == 0 || getCounter(ResponseActivity.this) <
										Integer.valueOf(getGlobalSetting(ResponseActivity.this).getLoginInfo().AllocateCount))
										) {
									refreshAll(ResponseActivity.this);
								}
							}
						}
					}
					for (int i = 0; i < getQueryList(ResponseActivity.this).size(); i++) {
						if (!getGlobalSetting(ResponseActivity.this).getLoginInfo().E_Type.equals("1")) {
							// Commas are stripped first, so a score of only commas counts as empty
							// and shows no message.
							if (!((HashMap) getQueryList(ResponseActivity.this).get(i)).get("itemFenshu").toString().
									replaceAll(",", "").equals("")) {
								if (!((HashMap) getQueryList(ResponseActivity.this).get(i)).get("SE_Status").equals("3")) {
									showMessage(ResponseActivity.this, ((HashMap) getQueryList(ResponseActivity.this).get(i)).get("U_ID").toString());
								}
							}
						}
					}
				}
			}
			applyPage(ResponseActivity.this, active);
			loadPrefs(ResponseActivity.this);
		}
	}
}
