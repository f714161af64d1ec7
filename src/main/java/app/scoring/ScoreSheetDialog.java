/*
 * A dialog in which the user picks a set number of mark sheets from a list and a grid, then hands
 * the chosen positions to a caller-supplied listener. onCreate sizes the window, loads the name
 * and number display flags from the "user_info" preferences, and then calls initViews. initViews
 * uses those flags to build the student label and wires the click handlers. The grid adapter's
 * selection state drives the submit button and is what onClick submits. The list adapter keeps its
 * own separate selection state.
 */
package app.scoring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;


import com.tormeza.model.MarkSheet;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;

import java.util.List;

public class ScoreSheetDialog extends Dialog implements View.OnClickListener {

    /**
     * The seven-argument constructor, used where no selected count is given, sets this to 1, a
     * single choice.
     */
    public int requiredCount = -1;
    public ImageView closeButton;
    public LinearLayout submitButton;
    public final List<MarkSheet.MarkData> markData;
    public ListView sheetList;
    public GridView gridView;
    public MarkSheetAdapter listAdapter;
    public MarkSheetAdapter gridAdapter;
    public OnSubmitListener callback;
    public Context context;
    public TextView submitText;
    public Activity activity;
    public final String examId;
    public String names = "";
    public String numbers = "";
    /**
     * Both default to true. onCreate replaces them from preferences before initViews reads them,
     * so their values here only matter if initViews runs some other way.
     */
    public Boolean nameChecked = true, numChecked = true;
    public TextView namesText;
    public TextView countText;
    public SharedPreferences prefs;
    /**
     * These are static, so every instance shares them, and each onCreate overwrites them with the
     * current screen size.
     */
    public static int screenWidth;
    public static int screenHeight;
    public WindowManager.LayoutParams windowParams;


    public ScoreSheetDialog(Context context, Activity activity, List<MarkSheet.MarkData> items, OnSubmitListener submitListener, String examId, int requiredCount, String names, String numbers) {
        super(context, R.style.side_details_dialog);
        this.context = context;
        this.activity = activity;
        this.markData = items;
        this.callback = submitListener;
        this.examId = examId;
        this.requiredCount = requiredCount;
        this.names = names;
        this.numbers = numbers;
    }

    public ScoreSheetDialog(Context context, Activity activity, List<MarkSheet.MarkData> items, OnSubmitListener submitListener, String examId, String names, String numbers) {
        super(context, R.style.side_details_dialog);
        this.context = context;
        this.activity = activity;
        this.markData = items;
        this.callback = submitListener;
        this.examId = examId;
        this.requiredCount = 1;
        this.names = names;
        this.numbers = numbers;
    }

    public final void initViews() {
        closeButton =  findViewById(R.id.alert_close);
        closeButton.setOnClickListener(this);
        submitText = findViewById(R.id.submit_content);
        submitButton =  findViewById(R.id.score_submit);
        submitButton.setOnClickListener(this);
        namesText = findViewById(R.id.student_names);
        TextView numsText = findViewById(R.id.student_id);

        // The label is set only for a non-empty names string; otherwise the layout's own text
        // stays. With names "A,B,C", numbers "1,2,3" and both flags on, the label becomes
        // "A(1)等3人": the first entry of each list plus a count taken from names alone.
        if (names != null && !names.equals("")) {
            if (names.contains(",")) {
                String count = String.valueOf(names.split(",").length);
                if (nameChecked && numChecked) {
                    namesText.setText(names.split(",")[0] + "(" + numbers.split(",")[0] + ")" + "等" + count + "人");
                } else if (nameChecked) {
                    namesText.setText(names.split(",")[0] + "等" + count + "人");
                } else {
                    namesText.setText(numbers.split(",")[0] + "等" + count + "人");
                }
            } else {
                if (nameChecked && numChecked) {
                    namesText.setText(names + "(" + numbers + ")");
                } else if (nameChecked) {
                    namesText.setText(names);
                } else {
                    namesText.setText(numbers);
                }
            }
        }
        sheetList =  findViewById(R.id.mark_list);
        gridView =  findViewById(R.id.scores_grid);
        // The two adapters share markData but each holds its own selectedPosition and
        // checkedPositions, so a tap in one view does not mark the other.
        this.listAdapter = new MarkSheetAdapter(context, markData, requiredCount);
        this.gridAdapter = new MarkSheetAdapter(context, markData, requiredCount);
        sheetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a single required choice, a tap just moves selectedPosition; tapping the
                // same row again keeps it selected rather than clearing it.
                if (requiredCount == 1) {
                    listAdapter.selectedPosition = position;
                    listAdapter.notifyDataSetChanged();
                } else {
                    // The long cast boxes the position as a Long, so contains and remove compare
                    // against stored Long values; a boxed Integer would never equal them.
                    if (listAdapter.checkedPositions.contains((long) position)) {
                        listAdapter.checkedPositions.remove((long) position);
                    } else {
                        // Once the cap is reached, new picks are refused with a toast and the set
                        // stays unchanged, but removing an existing pick is still allowed.
                        if (listAdapter.checkedPositions.size() == requiredCount) {
                            Toast.makeText(context, "请选择" + requiredCount + "个评分表进行考核", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        listAdapter.checkedPositions.add((long) position);
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        sheetList.setAdapter(listAdapter);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (requiredCount == 1) {
                    gridAdapter.selectedPosition = position;
                    gridAdapter.notifyDataSetChanged();
                } else {
                    if (gridAdapter.checkedPositions.contains((long) position)) {
                        gridAdapter.checkedPositions.remove((long) position);
                    } else {
                        if (gridAdapter.checkedPositions.size() == requiredCount) {
                            Toast.makeText(context, "所选评分表数量已满足，如需替换请取消已选评分表后再次选择", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        gridAdapter.checkedPositions.add((long) position);
                    }
                    gridAdapter.notifyDataSetChanged();
                }
                // Only the grid listener refreshes the submit button. It shows the active style
                // and "去评分" once the selection is complete, and otherwise shows the current count
                // in gray.
                if (requiredCount == 1) {
                    if (gridAdapter.selectedPosition == -1) {
                        submitButton.setBackground(context.getResources().getDrawable(R.drawable.side_button_able_bg));
                        submitText.setTextColor(context.getResources().getColor(R.color.gray));
                        submitText.setText("已选0个，请继续选择");
                    } else {
                        submitButton.setBackground(context.getResources().getDrawable(R.drawable.side_button_disable_bg));
                        submitText.setTextColor(context.getResources().getColor(R.color.white));
                        submitText.setText("去评分");
                    }
                } else {
                    if (gridAdapter.checkedPositions.size() != requiredCount) {
                        submitButton.setBackground(context.getResources().getDrawable(R.drawable.side_button_able_bg));
                        submitText.setTextColor(context.getResources().getColor(R.color.gray));
                        submitText.setText("已选"+gridAdapter.checkedPositions.size() + "个，请继续选择");
                    } else {
                        submitButton.setBackground(context.getResources().getDrawable(R.drawable.side_button_disable_bg));
                        submitText.setTextColor(context.getResources().getColor(R.color.white));
                        submitText.setText("去评分");
                    }
                }
            }
        });
        countText = findViewById(R.id.required_count);
        // The empty-string prefix turns the int into text, so setText gets a CharSequence rather
        // than being handed an int as a resource id.
        countText.setText("" + requiredCount);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score_submit:
                // Submission reads only the grid adapter. In single-choice mode, -1 is treated as
                // no selection.
                if (requiredCount == 1) {
                    int selectedPosition = gridAdapter.selectedPosition;
                    if (selectedPosition == -1) {
                        Toast.makeText(context, "请选择评分表", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // The chosen position goes to the listener as a decimal string, and the
                        // dialog then closes.
                        callback.onSubmit(String.valueOf(selectedPosition), examId);
                        dismiss();
                        cancel();
                    }
                } else {
                    // A partial selection shows a toast and leaves the dialog open, because
                    // setCancelable(false) in onCreate keeps the back key from closing it.
                    if (gridAdapter.checkedPositions.size() != requiredCount) {
                        Toast.makeText(context, "所选评分表数量不足，请继续选择", Toast.LENGTH_SHORT).show();
                    } else {
                        // This turns the collection's standard text form into a comma-only list:
                        // positions 2 and 5, shown as "[2, 5]", become "2,5".
                        String positions = gridAdapter.checkedPositions.toString().replace("[", "").replace("]", "").replace(" ", "");
                        callback.onSubmit(positions, examId);
                        dismiss();
                        cancel();
                    }
                }
                break;
            case R.id.alert_close:
                dismiss();
                cancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning cancel off leaves the close button and a completed submit as the ways to
        // dismiss.
        setCancelable(false);
        // Window features have to be requested before setContentView, which is why these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        prefs = context.getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);

        GlobalSetting setting = (GlobalSetting) context.getApplicationContext();
        setContentView(R.layout.side_details_dialog);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // This sets the width to 80% of the display width.
        lp.width = (int) (display.getWidth() * 0.8); //设置宽度
        window.setAttributes(lp);
        float density = activity.getResources().getDisplayMetrics().density;
        WindowManager windowManager = (WindowManager)
                activity.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = windowManager.getDefaultDisplay();
        Point outSize = new Point();
        ViewUtils.getScreenSize(mDisplay, outSize);
        // The measured size feeds the final window dimensions below.
        screenWidth = outSize.x;
        screenHeight = outSize.y;
        density = activity.getResources().getDisplayMetrics().density;
        LinearLayout lay = findViewById(R.id.dialog);
        ViewUtils.adaptLayout(lay, true);
        ViewUtils.refreshScreen();
        windowParams = getWindow().getAttributes();
        // The height is 80% of the screen height and the width is 1.5 times that height. A
        // 1080-pixel-high screen gives 864 by 1296.
        windowParams.height = (int) (screenHeight * 0.8);
        windowParams.width = (int) (windowParams.height * 1.5);
        getWindow().setAttributes(windowParams);

        // The flags are stored as the strings "true" or "false". A missing key counts as true, so
        // by default the label shows both name and number.
        if (prefs.contains("numCheck")) {
            if (prefs.getString("numCheck", null).equals("true")) {
                numChecked = true;
            } else {
                numChecked = false;
            }
        } else {
            numChecked = true;
        }
        if (prefs.contains("nameCheck")) {
            if (prefs.getString("nameCheck", null).equals("true")) {
                nameChecked = true;
            } else {
                nameChecked = false;
            }
        } else {
            nameChecked = true;
        }

        // This has to run after the flags are loaded and after setContentView, since it reads both
        // the flags and the inflated views.
        initViews();
    }


    /**
     * markSheet is either one position or a comma-separated list of positions, as onClick builds
     * it, and examId is passed through unchanged from the constructor.
     */
    public interface OnSubmitListener {
        void onSubmit(String markSheet, String examId);
    }
}
