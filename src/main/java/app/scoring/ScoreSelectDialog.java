/*
 * Shows a non-cancelable dialog in which a grader picks which rubric questions to score for one
 * student or group, then reports the chosen positions to a callback. Each constructor records the
 * student's name, number and group, plus one of three listener kinds. onCreate reads the selection
 * limit from the application settings, sizes the window and calls initViews. initViews drops
 * deleted questions, builds a list adapter and a grid adapter over the same filtered list, and
 * preselects questions from the passed Qu_Code and the mandatory flags. Both click listeners edit
 * the adapters' selectedPosition or checkedPositions, and the confirm button checks those against
 * selectLimit before calling the supplied listener.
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

import app.score.QuestionListAdapter;

import com.tormeza.model.StudentInfo.ques_list;
import com.velmelix.webview.GlobalSetting;
import com.velmelix.webview.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ScoreSelectDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so every instance shares the size measured by the most recent onCreate; only
     * screenHeight feeds the final window size.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Holds the same list object the caller passed in. removeDeletedQuestions removes entries from
     * it, and every position reported to a listener indexes this filtered list.
     */
    public final List<ques_list> questions;
    public Context context;
    public Activity activity;
    public ListView questionList;
    public ImageView closeButton;
    public GridView scoreGrid;
    public TextView countText;
    public LinearLayout confirmButton;
    public TextView statusText;
    public QuestionListAdapter questionAdapter;
    public StudentQuestionAdapter scoreTableAdapter;
    public SharedPreferences prefs;
    public GlobalSetting settings;
    /**
     * Attributes applied last in onCreate; they replace the width set from the display earlier.
     */
    public WindowManager.LayoutParams windowParams;

    // 答题标志  1单题  多题
    public int selectLimit = -1;
    /**
     * The constructors put placeholder values here when the name or number is missing; groupId
     * stays empty unless the map has a group entry.
     */
    public String studentName = "";
    public String studentNo = "";
    public String groupId = "";
    /**
     * Whether the title shows the student number and the name; initViews overwrites both from
     * saved preferences before use.
     */
    public Boolean numChecked = true;
    public Boolean nameChecked = true;
    public int requestCode;
    public TextView titleText;
    /**
     * Only the Object-map constructor sets itemMap and only the String-map constructor sets
     * stringItem; the third constructor leaves both null, which makes onClick fall through to
     * singleListener.
     */
    public HashMap<String, Object> itemMap;
    public HashMap<String, String> stringItem;
    /**
     * Each constructor stores only its own listener kind, and onClick picks the listener by which
     * map is non-null.
     */
    public StringScoreListener stringListener;
    public ObjectScoreListener objectListener;
    public SingleScoreListener singleListener;
    /**
     * Receives the chosen positions as a code (one index, or indices joined by commas), together
     * with the String map and request code given to the constructor.
     */
    public interface StringScoreListener{
        void onSelectString(String code, HashMap<String, String> item,int requestCode);
    }

    /**
     * Same callback shape as the String variant, but for the Object-valued map.
     */
    public interface ObjectScoreListener {
        void onSelectObject(String code, HashMap<String, Object> itemMap,int requestCode);
    }
    /**
     * Receives only the position code, for dialogs built without an item map.
     */
    public interface SingleScoreListener {
        void onSelectSingle(String code);
    }
    /**
     * Reads itemName, itemXuehao and group through toString, so any value type works; a null name
     * or number gets the placeholder, but an empty string is kept as is.
     */
    public ScoreSelectDialog(Context context, Activity activity,
                             List<ques_list> questions, HashMap<String, Object> itemMap, ObjectScoreListener objectScoreListener,int requestCode) {
        super(context, 2131820546);
        this.context = context;
        this.activity = activity;
        this.questions=questions;
        this.objectListener=objectScoreListener;
        this.requestCode=requestCode;
        this.itemMap=itemMap;
        if (this.itemMap.get("itemName") != null) {
            studentName = this.itemMap.get("itemName").toString();
        } else {
            studentName = "张三";
        }
        if (this.itemMap.get("itemXuehao") != null) {
            studentNo = this.itemMap.get("itemXuehao").toString();
        } else {
            studentNo = "zhangsan";
        }
        // A missing group leaves groupId empty, which initViews later treats as group 1 when
        // counting group members.
        if (this.itemMap.get("group")!=null) {
            groupId=this.itemMap.get("group").toString();
        }
    }
    /**
     * Mirrors the Object-map constructor for String values; stringItem then drives the title, the
     * preselection and the onSelectString callback.
     */
    public ScoreSelectDialog(Context context, Activity activity,
                             List<ques_list> questions, HashMap<String, String> itemMap, StringScoreListener stringScoreListener,int requestCode) {
        super(context, 2131820546);
        this.context = context;
        this.activity = activity;
        this.questions=questions;
        this.stringListener=stringScoreListener;
        this.requestCode=requestCode;
        this.stringItem=itemMap;
        if (this.stringItem.get("itemName") != null) {
            studentName = this.stringItem.get("itemName");
        } else {
            studentName = "张三";
        }
        if (this.stringItem.get("itemXuehao") != null) {
            studentNo = this.stringItem.get("itemXuehao");
        } else {
            studentNo = "zhangsan";
        }
        if (this.stringItem.get("group")!=null) {
            groupId=this.stringItem.get("group");
        }
    }
    /**
     * Used when there is no item map: a null or empty name or number falls back to the
     * placeholders, and the result goes to onSelectSingle.
     */
    public ScoreSelectDialog(Context context, Activity activity, List<ques_list> questions, SingleScoreListener singleScoreListener, String studentName, String studentNo) {
        super(context, 2131820546);
        this.context = context;
        this.activity = activity;
        this.questions = questions;
        this.singleListener = singleScoreListener;
        this.requestCode = requestCode;
        if (studentName != null && !studentName.equals("")) {
            this.studentName = studentName;
        } else {
            this.studentName = "张三";
        }
        if (studentNo != null && !studentNo.equals("")) {
            this.studentNo = studentNo;
        } else {
            this.studentNo = "zhangsan";
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the application object being a GlobalSetting; otherwise this cast throws
        // ClassCastException.
        settings = (GlobalSetting) context.getApplicationContext();
        // Integer.valueOf throws NumberFormatException for a non-numeric flag. A value of 1
        // selects single-choice mode; any other value is the exact number of questions that must
        // be checked before confirming.
        selectLimit = Integer.valueOf(settings.getTimeSwitchFlag());
        // Back presses and outside touches do not close the dialog, so only the close and confirm
        // buttons end it.
        setCancelable(false);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        setContentView(2131427469);
        // The first sizing pass sets the width to 80% of the activity's display width, but the
        // attributes applied further down replace it.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);
        dialogWindow.setAttributes(lp);
        float mDensity = activity.getResources().getDisplayMetrics().density;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display1 = windowManager.getDefaultDisplay();
        Point point = new Point();
        ViewUtils.getScreenSize(display1, point);
        screenWidth = point.x;
        screenHeight = point.y;
        float mDensity1 = activity.getResources().getDisplayMetrics().density;
        LinearLayout mViewPager = (LinearLayout) findViewById(R.id.layout);
        ViewUtils.adaptLayout(mViewPager, true);
        ViewUtils.refreshScreen();

        // The final size depends only on screen height: with screenHeight 1080, height becomes 864
        // and width 1296, whatever the earlier 80%-width setting was.
        windowParams = getWindow().getAttributes();
        windowParams.height = (int) (screenHeight * 0.8); // 高度设置为屏幕的0.8
        windowParams.width = (int) (windowParams.height * 1.5);
        getWindow().setAttributes(windowParams);
        // initViews reads settings, prefs and selectLimit from the steps above, so it has to run
        // last.
        initViews();
    }
    /**
     * 初始化一些控件
     */

    public final void initViews() {
        // Builds all dialog state; it depends on settings, prefs and selectLimit that onCreate set
        // first.
        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.selectState);
        titleText = (TextView) findViewById(R.id.studentInfo);
        // Preferences store these flags as strings: only the exact value "true" turns a field on,
        // and a missing key counts as on.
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
            nameChecked = true;  //没有保存值时默认显示
        }
        // 标题显示学生信息，分组或多人时附带人数
        if ((settings.getLoginInfo() != null && settings.getLoginInfo().IsGroup != null && settings.getLoginInfo().IsGroup.equals("1"))
                || (settings.getLoginInfo() != null && !settings.getLoginInfo().AllocateCount.equals("1"))) {
            // Reached when the login info marks a group, or assigns a count other than 1. Logins
            // that are not groups use AllocateCount as the head count, and group logins count rows
            // instead.
            if (settings.getLoginInfo().IsGroup == null || settings.getLoginInfo().IsGroup.equals("0")) {
                // When the name is hidden, the number is shown even if number display is also off,
                // so the title is never empty of identity.
                if (nameChecked && numChecked) {
                    titleText.setText(studentName + "(" + studentNo + ")" + "等" + settings.getLoginInfo().AllocateCount + "人");
                } else if (nameChecked) {
                    titleText.setText(studentName + "等" + settings.getLoginInfo().AllocateCount + "人");
                } else {
                    titleText.setText(studentNo + "等" + settings.getLoginInfo().AllocateCount + "人");
                }
            } else {
                // An absent group defaults to "1". count is the number of settings rows whose
                // group entry equals groupId. For example, rows in groups 1, 1 and 2 give
                // "张三(zhangsan)等2人" for group 1 with both flags on.
                if (groupId.equals("")) {
                    groupId="1";
                }
                int count = 0;
                for (int i = 0; i < settings.getRowList().size(); i++) {
                    if (settings.getRowList().get(i).get("group").equals(groupId)) {
                        count++;
                    }
                }
                if (nameChecked && numChecked) {
                    titleText.setText(studentName + "(" + studentNo + ")" + "等" + count + "人");
                } else if (nameChecked) {
                    titleText.setText(studentName + "等" + count + "人");
                } else {
                    titleText.setText(studentNo + "等" + count + "人");
                }
            }
        } else {
            // Title for a single student, without a head count.
            if (nameChecked && numChecked) {
                titleText.setText(studentName + "(" + studentNo + ")");
            } else if (nameChecked) {
                titleText.setText(studentName);
            } else {
                titleText.setText(studentNo);
            }
        }
        questionList = (ListView) findViewById(R.id.questionList);
        scoreGrid = (GridView) findViewById(R.id.rubricTitles);
        // Deleted questions have to go before the adapters are built, so that adapter positions,
        // preselected indices and the positions reported on confirm all refer to the same list.
        removeDeletedQuestions();

        // True when each supplied map has a non-empty Qu_Code and itemFenshu, and also when
        // neither map exists. A map that lacks Qu_Code, or has either value empty, sends control
        // to the else branch.
        if ((stringItem == null || (stringItem != null && stringItem.get("Qu_Code") != null && ((stringItem.get("Qu_Code") == null) || (!stringItem.get("Qu_Code").equals("") && !stringItem.get("itemFenshu").equals("")))))
                && (itemMap == null || (itemMap != null && itemMap.get("Qu_Code")!=null && ((itemMap.get("Qu_Code") == null) || (!itemMap.get("Qu_Code").equals("") && !itemMap.get("itemFenshu").equals(""))))))
        {
            // The adapters receive the current Qu_Code string as an extra argument when a map
            // supplies one.
            if (stringItem != null) {
                questionAdapter = new QuestionListAdapter(context, questions, selectLimit, stringItem.get("Qu_Code"));
                scoreTableAdapter = new StudentQuestionAdapter(context, questions, selectLimit, stringItem.get("Qu_Code"));
            } else if (itemMap != null) {
                // toString is needed because the Object map can hold values of any type.
                questionAdapter = new QuestionListAdapter(context, questions, selectLimit, itemMap.get("Qu_Code").toString());
                scoreTableAdapter = new StudentQuestionAdapter(context, questions, selectLimit, itemMap.get("Qu_Code").toString());
            } else {
                questionAdapter = new QuestionListAdapter(context, questions, selectLimit);
                scoreTableAdapter = new StudentQuestionAdapter(context, questions, selectLimit);
            }
            // A comma-separated Qu_Code marks every matching question as checked in both adapters.
            // For example, codes "A,C" over questions A, B, C add positions 0 and 2; a single code
            // adds nothing here.
            if (stringItem != null) {
                if (stringItem.get("Qu_Code").contains(",")) {  //批了多个题
                    String[] qu_codes_arr = stringItem.get("Qu_Code").split(",");
                    for (int i = 0; i < questions.size(); i++) {
                        for (int j = 0; j < qu_codes_arr.length; j++) {
                            if (questions.get(i).Qu_Code.equals(qu_codes_arr[j])) {
                                // The cast makes the index a boxed Long, the same type the click
                                // listeners pass to contains and remove.
                                questionAdapter.checkedPositions.add((long) i);//默认选中
                                scoreTableAdapter.checkedPositions.add((long) i);//默认选中
                            }
                        }
                    }
                }
            } else if (itemMap != null) {
                if (itemMap.get("Qu_Code").toString().contains(",")) {  //批了多个题
                    String[] qu_codes_arr = itemMap.get("Qu_Code").toString().split(",");
                    for (int i = 0; i < questions.size(); i++) {
                        for (int j = 0; j < qu_codes_arr.length; j++) {
                            if (questions.get(i).Qu_Code.equals(qu_codes_arr[j])) {
                                questionAdapter.checkedPositions.add((long) i);//默认选中
                                scoreTableAdapter.checkedPositions.add((long) i);//默认选中
                            }
                        }
                    }
                }

            }

        } else {
            // Plain adapters with nothing preselected from a code.
            questionAdapter = new QuestionListAdapter(context, questions, selectLimit);
            scoreTableAdapter = new StudentQuestionAdapter(context, questions, selectLimit);
            if ((stringItem != null && stringItem.get("Qu_Code") != null && !stringItem.get("Qu_Code").equals("")) || (itemMap != null && itemMap.get("Qu_Code") != null && !itemMap.get("Qu_Code").equals(""))) {
                // In switch state 3, and when IsAppStore is set to a value other than 1, a
                // question matching the single Qu_Code becomes the grid's selectedPosition. If
                // several questions share the code, the last one wins.
                if (settings.getSwitchState().equals("3") && settings.getLoginInfo().IsAppStore != null && !settings.getLoginInfo().IsAppStore.equals("1")) {
                    if (stringItem != null) {
                        for (int i = 0; i < questions.size(); i++) {
                            if (questions.get(i).Qu_Code.equals(stringItem.get("Qu_Code"))) {
                                scoreTableAdapter.selectedPosition = i;
                            }
                        }
                    } else if (itemMap != null) {
                        for (int i = 0; i < questions.size(); i++) {
                            if (questions.get(i).Qu_Code.equals(itemMap.get("Qu_Code"))) {
                                scoreTableAdapter.selectedPosition = i;
                            }
                        }
                    }
                }

            }
        }
        // Questions with Is_Must "1" are checked in both adapters in every mode, after the
        // code-based preselection, and both click listeners refuse to uncheck them.
        for (int i = 0; i < questions.size(); i++) { //必选项默认放进去，并且标为必选
            if (questions.get(i).Is_Must != null && questions.get(i).Is_Must.equals("1")) {
                questionAdapter.checkedPositions.add((long) i);
                scoreTableAdapter.checkedPositions.add((long) i);
            }

        }
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A mandatory question cannot be toggled; the tap only shows a toast.
                if (questions.get(position).Is_Must != null && questions.get(position).Is_Must.equals("1")) {
                    Toast.makeText(context, "此题为必选题，不能取消", Toast.LENGTH_LONG).show();
                } else {
                    Boolean mustCom = false;
                    // When IsAppStore is 1, every code in stringItem's comma-separated Qu_Code is
                    // locked in the same way.
                    if (settings.getLoginInfo().IsAppStore != null && settings.getLoginInfo().IsAppStore.equals("1")) {
                        if (stringItem != null) {
                            if (stringItem.get("Qu_Code") != null) {
                                String[] mustComArr = stringItem.get("Qu_Code").split(",");
                                for (int i = 0; i < mustComArr.length; i++) {
                                    if (mustComArr[i].equals(questions.get(position).Qu_Code)) {
                                        mustCom = true;
                                        Toast.makeText(context, "此题为必选题，不能取消", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    //登录评分分配的题默认必选
                    if (itemMap != null && itemMap.get("Qu_Code") != null) {
                        // Codes assigned through itemMap are locked whatever IsAppStore holds.
                        String[] mustComArr = itemMap.get("Qu_Code").toString().split(",");
                        for (int i = 0; i < mustComArr.length; i++) {
                            if (mustComArr[i].equals(questions.get(position).Qu_Code)) {
                                mustCom = true;
                                Toast.makeText(context, "此题为必选题，不能取消", Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    }
                    if (mustCom != true) {
                        // Single mode moves the one selection in both adapters, replacing the
                        // previous position.
                        if (selectLimit == 1) {
                            questionAdapter.selectedPosition = position;
                            questionAdapter.notifyDataSetChanged();
                            scoreTableAdapter.selectedPosition = position;
                            scoreTableAdapter.notifyDataSetChanged();

                        } else {
                            // 当多选时，如果选中的题号存在 则取消选中的题号
                            if (questionAdapter.checkedPositions.contains((long) position)) {
                                // Passing a long makes the argument a boxed Long, so remove
                                // matches the stored value rather than treating position as an
                                // index.
                                questionAdapter.checkedPositions.remove((long) position);
                            } else {
                                // Once the limit is reached, adding is refused and the method
                                // returns before notifying. For example, with selectLimit 3 and
                                // three checked, a fourth tap only shows a toast.
                                if (questionAdapter.checkedPositions.size() == selectLimit) {
                                    Toast.makeText(context, "请选择" + selectLimit + "个评分表进行考核", Toast.LENGTH_LONG).show();
                                    return;
                                } else {
                                    questionAdapter.checkedPositions.add((long) position);
                                }

                            }

                            questionAdapter.notifyDataSetChanged();
                            // The grid adapter is toggled by its own membership, separately from
                            // the list adapter above, so the two stay in step only while they
                            // already hold the same positions.
                            if (scoreTableAdapter.checkedPositions.contains((long) position)) {
                                scoreTableAdapter.checkedPositions.remove((long) position);
                            } else {
                                if (scoreTableAdapter.checkedPositions.size() == selectLimit) {
                                    Toast.makeText(context, "请选择" + selectLimit + "个评分表进行考核", Toast.LENGTH_LONG).show();
                                    return;
                                } else {
                                    scoreTableAdapter.checkedPositions.add((long) position);
                                }

                            }
                            scoreTableAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        });
        questionList.setAdapter(questionAdapter);
        // Uses the same locking rules as the list listener, but grid taps also refresh the confirm
        // button and the status text.
        scoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (questions.get(position).Is_Must != null && questions.get(position).Is_Must.equals("1")) {
                    Toast.makeText(context, "当前考题为必考题，不可取消", Toast.LENGTH_LONG).show();
                } else {
                    Boolean mustCom = false;
                    if (settings.getLoginInfo().IsAppStore != null && settings.getLoginInfo().IsAppStore.equals("1")) {
                        if (stringItem != null) {
                            if (stringItem.get("Qu_Code") != null) {
                                String[] mustComArr = stringItem.get("Qu_Code").split(",");
                                for (int i = 0; i < mustComArr.length; i++) {
                                    if (mustComArr[i].equals(questions.get(position).Qu_Code)) {
                                        mustCom = true;
                                        Toast.makeText(context, "当前考题为必考题，不可取消", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    //登录评分分配的题默认必选
                    if (itemMap != null && itemMap.get("Qu_Code") != null) {
                        String[] mustComArr = itemMap.get("Qu_Code").toString().split(",");
                        for (int i = 0; i < mustComArr.length; i++) {
                            if (mustComArr[i].equals(questions.get(position).Qu_Code)) {
                                mustCom = true;
                                Toast.makeText(context, "当前考题为必考题，不可取消", Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    }
                    if (mustCom != true) {
                        if (selectLimit == 1) {
                            scoreTableAdapter.selectedPosition = position;
                            scoreTableAdapter.notifyDataSetChanged();
                        } else {
                            // Grid membership decides the toggle, and the same change is applied
                            // to both adapters.
                            if (scoreTableAdapter.checkedPositions.contains((long) position)) {
                                scoreTableAdapter.checkedPositions.remove((long) position);
                                questionAdapter.checkedPositions.remove((long) position);
                            } else {
                                if (scoreTableAdapter.checkedPositions.size() == selectLimit) {
                                    Toast.makeText(context, "所选评分表数量已满足，如需替换请取消已选评分表后再次选择", Toast.LENGTH_LONG).show();

                                    return;
                                } else {
                                    scoreTableAdapter.checkedPositions.add((long) position);
                                    questionAdapter.checkedPositions.add((long) position);
                                }

                            }
                            scoreTableAdapter.notifyDataSetChanged();
                            questionAdapter.notifyDataSetChanged();
                        }
                        // The status line mirrors the check in onClick: ready when single mode has
                        // a selection, or when multi mode has exactly selectLimit checked.
                        if (selectLimit == 1) {
                            if (scoreTableAdapter.selectedPosition == -1) {
                                confirmButton.setBackground(context.getResources().getDrawable(2131165641));
                                statusText.setTextColor(context.getResources().getColor(2131034447));
                                statusText.setText("已选0个，请继续选择");
                            } else {
                                confirmButton.setBackground(context.getResources().getDrawable(2131165642));
                                statusText.setTextColor(context.getResources().getColor(2131034482));
                                statusText.setText("去评分");
                            }
                        } else {
                            // For example, with selectLimit 3 and two checked, the text reads
                            // "已选2个，请继续选择" with the not-ready background.
                            if (scoreTableAdapter.checkedPositions.size() == selectLimit) {
                                confirmButton.setBackground(context.getResources().getDrawable(2131165642));
                                statusText.setTextColor(context.getResources().getColor(2131034482));
                                statusText.setText("去评分");
                            } else {
                                confirmButton.setBackground(context.getResources().getDrawable(2131165641));
                                statusText.setTextColor(context.getResources().getColor(2131034447));
                                statusText.setText("已选" + scoreTableAdapter.checkedPositions.size() + "个，请继续选择");
                            }
                        }

                    }

                }


            }
        });
        scoreGrid.setAdapter(scoreTableAdapter);

        countText = (TextView) findViewById(R.id.requiredNumber);
        // confirmButton is assigned only here, after the grid listener that uses it is attached;
        // that works because listeners run only on taps after initViews returns.
        confirmButton = (LinearLayout) findViewById(R.id.btn_comfirm);
        confirmButton.setOnClickListener(this);
        // Shows the required count, which is "1" in single mode.
        countText.setText(selectLimit + "");
        // The initial state shows ready when the field that confirm reads is already satisfied: a
        // selected position in single mode, or a checked count equal to the limit otherwise.
        if (selectLimit == 1 ? scoreTableAdapter.selectedPosition == -1 : scoreTableAdapter.checkedPositions.size() != selectLimit) {
            confirmButton.setBackground(context.getResources().getDrawable(2131165641));
            statusText.setTextColor(context.getResources().getColor(2131034447));
            statusText.setText("已选" + (selectLimit == 1 ? 0 : scoreTableAdapter.checkedPositions.size()) + "个，请继续选择");
        } else {
            confirmButton.setBackground(context.getResources().getDrawable(2131165642));
            statusText.setTextColor(context.getResources().getColor(2131034482));
            statusText.setText("去评分");
        }
    }
    /**
     * Removes, through the iterator, every question whose IsDel is "1", so no
     * ConcurrentModificationException arises. The caller's list shrinks too, because the field
     * references it.
     */
    public final void removeDeletedQuestions(){
        Iterator<ques_list> iterator = questions.iterator();
        while (iterator.hasNext()) {
            ques_list item = iterator.next();
            String isDel = item.IsDel;
            if (isDel != null && isDel.equals("1")) {
                iterator.remove();
            }
        }
    }
    @Override
    public void onClick(View view) {
        int int_id = view.getId();
        // Close ends the dialog without calling any listener.
        if (int_id == R.id.btn_close) {
            dismiss();
            cancel();
        } else if (int_id == R.id.btn_comfirm) {
            if (selectLimit == 1) {
                // The reported code is the position in the filtered questions list, not the
                // question's Qu_Code.
                int rubricQuestionIndex = scoreTableAdapter.selectedPosition;
                if (rubricQuestionIndex == -1) {
                    Toast.makeText(context, "请选择评分表", Toast.LENGTH_LONG).show();
                } else {
                    // The listener is chosen by which constructor ran: stringItem first, then
                    // itemMap, otherwise the single listener.
                    if (stringItem != null) {
                        stringListener.onSelectString(String.valueOf(rubricQuestionIndex), stringItem, requestCode);
                    } else if (itemMap != null) {
                        objectListener.onSelectObject(String.valueOf(rubricQuestionIndex), itemMap,requestCode);
                    } else {
                        singleListener.onSelectSingle(String.valueOf(rubricQuestionIndex));
                    }
                    // The dialog closes only after the listener has returned.
                    dismiss();
                    cancel();
                }
            } else {
                // Multi mode requires exactly selectLimit checked positions; both fewer and more
                // are rejected.
                if (scoreTableAdapter.checkedPositions.size() != selectLimit) {
                    Toast.makeText(context, "所选评分表数量不足，请继续选择", Toast.LENGTH_LONG).show();
                } else {
                    if (stringItem != null) {
                        // The collection's toString is stripped of brackets and spaces, so [0, 2]
                        // becomes "0,2"; the order is whatever order the collection iterates in.
                        stringListener.onSelectString(scoreTableAdapter.checkedPositions.toString().replace("[", "").replace("]","").replace(" ",""), stringItem,requestCode);
                    } else if (itemMap != null) {
                        objectListener.onSelectObject(scoreTableAdapter.checkedPositions.toString().replace("[", "").replace("]","").replace(" ",""), itemMap,requestCode);
                    } else {
                        singleListener.onSelectSingle(scoreTableAdapter.checkedPositions.toString().replace("[", "").replace("]","").replace(" ",""));
                    }
                    dismiss();
                    cancel();
                }
            }
        }
    }

}
