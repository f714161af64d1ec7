/*
 * Shows a dialog in which the user picks, for each question package, a set number of scoring
 * sheets, then passes the picks to a callback. Three constructors take the question and package
 * lists, one of three callback kinds, and the name, number, group and preselected codes, either
 * directly or from a parameter map. onCreate sizes the window, loads the application settings and
 * preferences, then calls setupViews, which needs that state. setupViews fills a shared list with
 * one set of sheet IDs per package and builds the inner adapter on that same list. Tile clicks in
 * the adapter edit the sets and restyle the submit bar, and onClick submits only when the selected
 * total matches the required count.
 */
package app.scoring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelix.webview.R;
import com.tormeza.model.StudentInfo;
import com.tormeza.model.StudentInfo.ESPackageList;
import com.tormeza.model.StudentInfo.ques_list;
import com.velmelix.webview.GlobalSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

public class ScoreTableDialog extends Dialog implements
        View.OnClickListener {
    private Context context;
    private Activity activity;
    /**
     * Full question list for all packages. Each entry is tied to a package by PaId and carries the
     * code, sheet ID, name and required flag that the views read.
     */
    private final List<ques_list> questions;
    /**
     * Packages in display order. The adapter draws one row per entry and uses SelQuesCount as that
     * package's selection quota.
     */
    private final List<ESPackageList> packages;
    /**
     * Stays -1 until onCreate parses the application's time-switch flag into it. Because
     * setupViews runs after that, the count text and click limits never see -1.
     */
    private int scoreCount = -1;
    private String studentName = "";
    private String studentNo = "";
    private String groupId = "";
    /**
     * Set from the "numCheck"/"nameCheck" preferences in setupViews. They choose whether the
     * header shows the name, the number, or both.
     */
    private Boolean nameChecked = true, numChecked = true;
    private ListView listView;
    private GridView gridView;
    private ScoreTableAdapter adapter;
    private ImageView closeButton;
    private TextView countText;
    private LinearLayout submitLayout;
    private TextView statusText;
    private ScoreSubmitListener submitter;
    private StringScoreSubmitter stringSubmitter;
    private ObjectScoreSubmitter objectSubmitter;
    private int tableType;
    private SharedPreferences prefs;
    private TextView nameText;
    private WindowManager.LayoutParams layoutParams;
    private int gridWidth;
    private GlobalSetting settings;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * One LinkedHashSet of selected sheet IDs per package, in package order. The adapter keeps
     * this same list object as selectionSets, so tile clicks edit it directly and the submit
     * callbacks receive it live.
     */
    private List<LinkedHashSet<String>> selections = new ArrayList<>();
    private HashMap<String, String> stringParams;
    private HashMap<String, Object> objectParams;

    /**
     * Used with a plain ScoreSubmitListener, where no parameter map is kept. A null or empty name
     * or number is replaced by a fixed default, so the header never shows a blank.
     */
    public ScoreTableDialog(Context context, Activity activity, List<ques_list> questions, ScoreSubmitListener submitListener, String studentName, String studentNo,List<ESPackageList> mESPackageList) {
        super(context, 2131820546);
        this.context = context;
        this.activity = activity;
        this.questions = questions;
        this.packages = mESPackageList;
        this.submitter = submitListener;
        this.tableType = tableType;
        if (studentName != null && !studentName.equals("")) {
            this.studentName = studentName;
        }else {
            this.studentName = "张三";
        }
        if (studentNo != null && !studentNo.equals("")) {
            this.studentNo = studentNo;
        }else {
            this.studentNo = "zhangsan";
        }
    }

    /**
     * Pulls the name, number and group from the string map. Only null triggers the default name
     * and number here, so an empty string passes through. groupId stays empty when "group" is
     * absent, and setupViews later turns it into "1" in grouped mode.
     */
    public ScoreTableDialog(Context context, Activity activity, List<ques_list> questions, HashMap<String,String> stringParams, StringScoreSubmitter submitListener, int type,List<ESPackageList> mESPackageList) {
        super(context, 2131820546);
        this.context = context;
        this.activity = activity;
        this.questions = questions;
        this.packages = mESPackageList;
        this.stringSubmitter = submitListener;
        this.tableType = type;
        this.stringParams = stringParams;
        if (stringParams.get("itemName") != null) {
            this.studentName = stringParams.get("itemName");
        }else {
            this.studentName = "张三";
        }
        if (stringParams.get("itemXuehao") != null) {
            this.studentNo = stringParams.get("itemXuehao");
        }else {
            this.studentNo = "zhangsan";
        }
        if (stringParams.get("group") != null) {
            this.groupId = stringParams.get("group");
        }
    }
    /**
     * Same as the string-map constructor, but the map values are Objects, so each one is read with
     * toString() after the null check.
     */
    public ScoreTableDialog(Context context, Activity activity, List<ques_list> questions, HashMap<String,Object> OjbectParams, ObjectScoreSubmitter submitListener, int type,List<ESPackageList> mESPackageList) {
        super(context, 2131820546);
        this.context = context;
        this.activity = activity;
        this.questions = questions;
        this.packages = mESPackageList;
        this.objectSubmitter = submitListener;
        this.tableType = type;
        this.objectParams = OjbectParams;
        if (OjbectParams.get("itemName") != null) {
            this.studentName = OjbectParams.get("itemName").toString();
        }else {
            this.studentName = "张三";
        }
        if (OjbectParams.get("itemXuehao") != null) {
            this.studentNo = OjbectParams.get("itemXuehao").toString();
        }else {
            this.studentNo = "zhangsan";
        }
        if (OjbectParams.get("group") != null) {
            this.groupId = OjbectParams.get("group").toString();
        }
    }

    /**
     * Sums the sizes of all per-package sets by counting their elements one by one. For example,
     * sets of sizes {2, 0, 1} give 3. It reads the adapter, so it must run only after setupViews
     * has created it.
     */
    public int countSelected(){
        int count = 0;
        for (int i = 0; i < adapter.selectionSets.size(); i++) {
            for (int j = 0; j < adapter.selectionSets.get(i).size(); j++) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds every view and the initial selection state. It depends on prefs, settings and
     * gridWidth, which onCreate assigns before calling it.
     */
    private void setupViews() {
        closeButton = (ImageView) findViewById(2131231036);
        closeButton.setOnClickListener(this);
        statusText = (TextView) findViewById(2131231773);
        nameText = (TextView) findViewById(2131231426);
        // A missing preference counts as checked. A stored value counts only if it is exactly
        // "true"; any other string unchecks it.
        if (prefs.contains("numCheck")) {
            if (prefs.getString("numCheck",null).equals("true")) {
                numChecked = true;
            }else {
                numChecked = false;
            }
        }else {
            numChecked = true;
        }
        if (prefs.contains("nameCheck")) {
            if (prefs.getString("nameCheck",null).equals("true")) {
                nameChecked = true;
            }else {
                nameChecked = false;
            }
        }else {
            nameChecked = true;
        }
        // The multi-person header is used when logged in and either the group flag is "1" or
        // AllocateCount is not "1". Otherwise only the single name and/or number is shown.
        if (settings.getLoginInfo()!= null && (settings.getLoginInfo().IsGroup != null && settings.getLoginInfo().IsGroup.equals("1") || !settings.getLoginInfo().AllocateCount.equals("1"))) {
            // In non-group mode, the head count is AllocateCount as given.
            if (settings.getLoginInfo().IsGroup == null || settings.getLoginInfo().IsGroup.equals("0")) {
                if (nameChecked && numChecked) {
                    nameText.setText(studentName + "(" + studentNo + ")等" + settings.getLoginInfo().AllocateCount + "人");
                }else if (nameChecked){
                    nameText.setText(studentName + "等" + settings.getLoginInfo().AllocateCount + "人");
                }else {
                    nameText.setText(studentNo + "等" + settings.getLoginInfo().AllocateCount + "人");
                }

            } else {
                // In group mode, a missing group defaults to "1". The head count is the number of
                // settings rows whose "group" equals it. For example, rows in groups 1, 1, 2 with
                // no group given produce "…等2人".
                if (groupId.equals("")){
                    groupId = "1";
                }
                int count = 0;
                for (int i = 0 ;i < settings.getRowList().size();i++){
                    if (settings.getRowList().get(i).get("group").equals(groupId)){
                        count++;
                    }
                }
                if (nameChecked && numChecked) {
                    nameText.setText(studentName + "(" + studentNo + ")等" + count + "人");
                }else if (nameChecked){
                    nameText.setText(studentName + "等" + count + "人");
                }else {
                    nameText.setText(studentNo + "等" + count + "人");
                }
            }
        } else {
            if (nameChecked && numChecked) {
                nameText.setText(studentName + "(" + studentNo + ")");
            }else  if (nameChecked){
                nameText.setText(studentName);
            }else {
                nameText.setText(studentNo);
            }
        }

        listView = (ListView) findViewById(2131231352);
        listView.setDivider(new ColorDrawable(context.getResources().getColor(2131034474)));
        listView.setDividerHeight(30);
        gridView = (GridView) findViewById(2131231183);
        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Builds one set per package. A sheet is preselected when it is required, or when switch
        // state is "3" and its Qu_Code appears inside the map's Qu_Code string. The set is
        // appended only on the last question index. If questions is empty, no set is added, so
        // questions must be non-empty for later selectionSets.get(position) calls to work.
        for (int i = 0 ;i < packages.size();i++){
            LinkedHashSet<String> setChild = new LinkedHashSet<>();
            for (int k = 0; k < questions.size(); k++) {
                if (packages.get(i).PaId.equals(questions.get(k).PaId) && questions.get(k).Is_Must.equals("1")) {
                    setChild.add(questions.get(k).MS_ID);
                } else if (stringParams != null && stringParams.get("Qu_Code") != null && packages.get(i).PaId.equals(questions.get(k).PaId) && settings.getSwitchState()!= null && settings.getSwitchState().equals("3") && stringParams.get("Qu_Code").contains(questions.get(k).Qu_Code)) {
                    setChild.add(questions.get(k).MS_ID);
                }else if (objectParams != null && objectParams.get("Qu_Code") != null && packages.get(i).PaId.equals(questions.get(k).PaId) && settings.getSwitchState()!= null && settings.getSwitchState().equals("3") && objectParams.get("Qu_Code").toString().contains(questions.get(k).Qu_Code)) {
                    setChild.add(questions.get(k).MS_ID);
                }
                if (k == questions.size()-1){
                    selections.add(setChild);
                }
            }
        }
        // Takes the map-aware branch only when every map present has a non-empty Qu_Code and a
        // non-empty itemFenshu. With no map at all, both sides are true and the plain constructor
        // is used. Every branch hands the adapter the same shared selections list.
        if ((stringParams == null || stringParams.get("Qu_Code") != null && !stringParams.get("Qu_Code").equals("") && !stringParams.get("itemFenshu").equals(""))
                && (objectParams == null || objectParams.get("Qu_Code") != null && !objectParams.get("Qu_Code").equals("") && !objectParams.get("itemFenshu").equals(""))) {
            if (stringParams != null) {
                adapter = new ScoreTableAdapter(context, questions, scoreCount, stringParams.get("Qu_Code"), packages ,gridWidth);
            } else if (objectParams != null) {
                adapter = new ScoreTableAdapter(context, questions, scoreCount, objectParams.get("Qu_Code").toString(), packages ,gridWidth);
            } else {
                adapter = new ScoreTableAdapter(context, questions, scoreCount, packages,gridWidth);
            }
            // pre-check the rows whose codes are listed in a comma-separated Qu_Code
            if (stringParams!= null){
                // Pre-checks are applied only when Qu_Code contains a comma. For example, "A1,B2"
                // marks the indices of questions coded A1 or B2. A single code without a comma
                // marks nothing here.
                if(stringParams.get("Qu_Code").contains(",")) {
                    String [] code = stringParams.get("Qu_Code").split(",");
                    for (int i = 0; i < questions.size(); i++) {
                        for (int k = 0; k < code.length; k++) {
                            if (questions.get(i).Qu_Code.equals(code[k])) {
                                adapter.checkedIds.add(Long.valueOf(i));
                            }
                        }
                    }
                }
            }else if (objectParams!=null && objectParams.get("Qu_Code").toString().contains(",")){
                String [] code = objectParams.get("Qu_Code").toString().split(",");
                for (int i = 0; i < questions.size(); i++) {
                    for (int k = 0; k < code.length; k++) {
                        if (questions.get(i).Qu_Code.equals(code[k])) {
                            adapter.checkedIds.add(Long.valueOf(i));
                        }
                    }
                }
            }
        } else {
            adapter = new ScoreTableAdapter(context, questions, scoreCount, packages,gridWidth);
        }

        // Required questions are always added to checkedIds by question index, whichever branch
        // built the adapter.
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).Is_Must != null && questions.get(i).Is_Must.equals("1")) {
                adapter.checkedIds.add(Long.valueOf(i));
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Required rows refuse the click with a toast saying the item cannot be
                // deselected.
                if (questions.get(position).Is_Must != null && questions.get(position).Is_Must.equals("1")) {
                    Toast.makeText(context, "此题为必选题，不能取消", Toast.LENGTH_LONG).show();
                }else {
                    // When IsAppStore is "1", any code listed in the string map's comma-split
                    // Qu_Code is treated as locked the same way. The object-map check below
                    // applies regardless of IsAppStore.
                    if (settings.getLoginInfo().IsAppStore != null && settings.getLoginInfo().IsAppStore.equals("1") && stringParams != null && stringParams.get("Qu_Code") != null) {
                        String[] code = stringParams.get("Qu_Code").split(",");
                        for (int i = 0 ; i< code.length;i++){
                            if (code[i].equals(questions.get(position).Qu_Code)){
                                Toast.makeText(context, "此题为必选题，不能取消", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    if (objectParams != null && objectParams.get("Qu_Code") != null) {
                        String[] code = objectParams.get("Qu_Code").toString().split(",");
                        for (int i = 0 ; i< code.length;i++){
                            if (code[i].equals(questions.get(position).Qu_Code)){
                                Toast.makeText(context, "此题为必选题，不能取消", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    // With a count of 1 the click only moves selectedPosition. Otherwise it
                    // toggles the position in checkedIds, refusing additions once the set already
                    // holds scoreCount entries.
                    if (scoreCount == 1) {
                        adapter.selectedPosition = position;
                        adapter.notifyDataSetChanged();
                    } else {
                        if (adapter.checkedIds.contains(Long.valueOf(position))) {
                            adapter.checkedIds.remove(Long.valueOf(position));
                        } else if (adapter.checkedIds.size() == scoreCount) {
                            Toast.makeText(context, "请选择" + scoreCount + "个评分表进行考核", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            adapter.checkedIds.add(Long.valueOf(position));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // The adapter is attached only after all checkedIds preparation, so the first draw sees
        // the final initial state.
        listView.setAdapter(adapter);
        countText = (TextView) findViewById(2131231680);
        submitLayout = (LinearLayout) findViewById(2131231292);
        submitLayout.setOnClickListener(this);
        countText.setText(scoreCount + "");
        // Initial submit-bar state matches refreshSubmitView. It is "ready" only when the
        // preselected total equals the time-switch flag; otherwise it shows how many are selected
        // so far.
        int selected = countSelected();
        if (selected == Integer.valueOf(settings.getTimeSwitchFlag())) {
            submitLayout.setBackground(context.getResources().getDrawable(2131165642));
            statusText.setTextColor(context.getResources().getColor(2131034482));
            statusText.setText("去评分");
        } else {
            submitLayout.setBackground(context.getResources().getDrawable(2131165641));
            statusText.setTextColor(context.getResources().getColor(2131034447));
            statusText.setText("已选" + selected + "个，请继续选择");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close icon just dismisses. Nothing is submitted.
            case 2131231036:
                dismiss();
                cancel();
                break;
            // The callback is chosen by which map is set, string map first, matching the
            // constructor used, so the matching submitter field is non-null.
            case 2131231292:
                int selectedCount = countSelected();
                // With a required count of 1, any non-zero total is accepted, not only exactly
                // one.
                if (scoreCount == 1){
                    if (selectedCount == 0) {
                        Toast.makeText(context, "请选择评分表", Toast.LENGTH_LONG).show();
                    } else {
                        if (stringParams != null) {
                            stringSubmitter.submit(adapter.selectionSets,stringParams,tableType);
                        }else if (objectParams != null) {
                            objectSubmitter.submit(adapter.selectionSets,objectParams,tableType);
                        }else {
                            submitter.submit(adapter.selectionSets);
                        }
                        dismiss();
                        cancel();
                    }
                }else{
                    // Otherwise the total must equal scoreCount exactly.
                    if (selectedCount == scoreCount) {
                        if (stringParams != null) {
                            stringSubmitter.submit(adapter.selectionSets,stringParams,tableType);
                        }else if (objectParams != null) {
                            objectSubmitter.submit(adapter.selectionSets,objectParams,tableType);
                        }else {
                            submitter.submit(adapter.selectionSets);
                        }
                        dismiss();
                        cancel();
                    } else {
                        // Lists each package whose quota minus its selected count is not zero. For
                        // example, a quota of 3 with 1 selected gives "…缺2个评分表". A package over
                        // its quota shows a negative shortfall. Quotas here come from
                        // settings.getEsPackageList(), indexed in parallel with selectionSets.
                        String enginess = "";
                        for (int i = 0; i < adapter.selectionSets.size(); i++) {
                            if (Integer.valueOf(settings.getEsPackageList().get(i).SelQuesCount) - adapter.selectionSets.get(i).size() != 0) {
                                if (enginess.equals("")) {
                                    enginess = settings.getEsPackageList().get(i).PaName + "缺" + (Integer.valueOf(settings.getEsPackageList().get(i).SelQuesCount) - adapter.selectionSets.get(i).size()) + "个评分表";
                                } else {
                                    enginess = enginess + "\n" + settings.getEsPackageList().get(i).PaName + "缺" + (Integer.valueOf(settings.getEsPackageList().get(i).SelQuesCount) - adapter.selectionSets.get(i).size()) + "个评分表";
                                }
                            }
                        }
                        AppUtils.showNotice(enginess, context);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws one list row per package, each holding its non-deleted questions as tiles three to a
     * row. Tile clicks write straight into the dialog's shared selection sets.
     */
    class ScoreTableAdapter extends BaseAdapter {

        private List<StudentInfo.ques_list> questions;
        private LayoutInflater inflater;
        private ViewHolder holder;
        private Context context;
        private int columnWidth;
        private List<ESPackageList> packages;
        /**
         * Question indices used by the dialog-level list click handler. Tile highlighting in
         * getView reads selectionSets instead.
         */
        private TreeSet<Long> checkedIds = new TreeSet<>();
        private int selectedPosition = 0;
        /**
         * The dialog's selections list itself, not a copy. Changes made here are what
         * countSelected counts and what the callbacks receive.
         */
        private List<LinkedHashSet<String>> selectionSets;

        public ScoreTableAdapter(Context context, List<StudentInfo.ques_list> questions, int selectedPosition,String Qu_Code, List<StudentInfo.ESPackageList> mESPackageList, int columnWidth) {
            this.selectionSets = selections;
            this.questions = questions;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.packages = mESPackageList;
            this.columnWidth = columnWidth;
        }
        public ScoreTableAdapter(Context context, List<StudentInfo.ques_list> questions, int selectedPosition, List<StudentInfo.ESPackageList> mESPackageList, int columnWidth) {
            this.selectionSets = selections;
            this.questions = questions;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.packages = mESPackageList;
            this.columnWidth = columnWidth;

        }
        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a fresh row on every call and rebuilds all tiles, so the tile state always
         * comes from selectionSets rather than from a recycled view.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.i("getView", position + "");
            holder = new ViewHolder();
            convertView = inflater.inflate(2131427471, null);
            holder.gridLayout = (LinearLayout) convertView.findViewById(2131231321);
            holder.contentLayout = (LinearLayout) convertView.findViewById(2131231517);
            holder.codeText = (TextView) convertView.findViewById(2131231518);
            holder.countText = (TextView) convertView.findViewById(2131231681);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.selected);
            ViewUtils.adaptLayout(holder.gridLayout, true);
            holder.codeText.setText(packages.get(position).PaName);
            holder.countText.setText("请选择" + packages.get(position).SelQuesCount + "个评分表");
            // Keeps only this package's questions whose IsDel is null or "0". Tile index k and the
            // click tag refer to this filtered list, not to the full question list.
            final List<ques_list> packageQuestions = new ArrayList<>();
            for (int g = 0; g < questions.size(); g++) {
                if (questions.get(g).PaId.equals(packages.get(position).PaId)) {
                    if (questions.get(g).IsDel == null || (questions.get(g).IsDel != null && questions.get(g).IsDel.equals("0"))) {
                        packageQuestions.add(questions.get(g));
                    }
                }
            }

            // Groups tiles three per horizontal row. A finished row is attached when k reaches 3,
            // 6, …, and the last row is attached after the final tile. For 7 tiles this gives rows
            // [0–2], [3–5], [6].
            LinearLayout linearLayout = null;
            for (int k = 0; k < packageQuestions.size(); k++) {
                if (k != 0 && k % 3 == 0) {
                    holder.contentLayout.addView(linearLayout);
                }
                if (linearLayout == null || k % 3 == 0) {
                    linearLayout = new LinearLayout(context);
                    if (k == 0) {
                        linearLayout.setPadding(10, AppUtils.dpToPx(context, 5), 0, AppUtils.dpToPx(context, 5));
                    } else {
                        linearLayout.setPadding(10, 0, 0, AppUtils.dpToPx(context, 5));
                    }
                }
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                final LinearLayout linearLayoutContent = new LinearLayout(context);
                // The tile's index in packageQuestions, read back in its click handler to find its
                // question.
                linearLayoutContent.setTag(Integer.valueOf(k));
                linearLayoutContent.setMinimumHeight(AppUtils.dpToPx(context, 100));
                linearLayoutContent.setOrientation(LinearLayout.VERTICAL);
                linearLayoutContent.setBackgroundResource(2131165377);
                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                final TextView textView = new TextView(context);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                final ImageView imageBox = new ImageView(context);
                RelativeLayout.LayoutParams imageBoxParms = new RelativeLayout.LayoutParams(AppUtils.dpToPx(context, 35),AppUtils.dpToPx(context, 17));
                imageBoxParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayout.addView(textView , textParams);
                relativeLayout.addView(imageBox , imageBoxParms);
                final TextView itemsValues = new TextView(context);
                itemsValues.setLines(3);
                itemsValues.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                itemsValues.setPadding(0, 0, 10, 0);
                itemsValues.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                textView.setGravity(Gravity.LEFT);
                textView.setTextColor(context.getResources().getColor(2131034160));
                itemsValues.setGravity(Gravity.LEFT);
                itemsValues.setTextColor(context.getResources().getColor(2131034160));
                textView.setText(packageQuestions.get(k).Qu_Code);
                String deName = null;
                // Names are URL-decoded as UTF-8. Malformed percent sequences throw
                // IllegalArgumentException, and then the raw text is shown instead.
                try {
                     deName = URLDecoder.decode(packageQuestions.get(k).MS_Name, "utf-8");
                    itemsValues.setText(deName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    itemsValues.setText(packageQuestions.get(k).MS_Name);
                }
                // Marks the tile selected if its sheet ID is in this package's set. The unselected
                // styling runs only after the last set element has been checked. With an empty set
                // the loop body never runs, and the default styling from creation stays.
                for (int j = 0; j < this.selectionSets.get(position).size(); j++) {
                    if (new ArrayList<>(this.selectionSets.get(position)).get(j).equals(packageQuestions.get(k).MS_ID)){
                        textView.setTextColor(context.getResources().getColor(2131034161));
                        itemsValues.setTextColor(context.getResources().getColor(2131034161));
                        linearLayoutContent.setBackgroundResource(2131165379);
                        linearLayoutContent.setPadding(30, 10, 10, 30);
                        imageBox.setImageResource(2131165621);
                        break;
                    }else {
                        if (j == this.selectionSets.get(position).size() - 1) {
                            textView.setTextColor(context.getResources().getColor(2131034160));
                            itemsValues.setTextColor(context.getResources().getColor(2131034160));
                            linearLayoutContent.setPadding(30, 10, 10, 30);
                            linearLayoutContent.setBackgroundResource(2131165377);
                            imageBox.setImageResource(0);
                        }
                    }
                }
                // Required sheets always get their own icon, replacing the selected icon set just
                // above.
                if (packageQuestions.get(k).Is_Must.equals("1")) {
                    imageBox.setImageResource(2131165622);
                }
                linearLayoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int kk = (int) v.getTag();
                        // Click rules, checked in order: required tiles are fixed; a selected tile
                        // deselects; with a quota of 1, the selected optional sheet is swapped for
                        // this one; a full set refuses; otherwise the sheet is added.
                        if (packageQuestions.get(kk).Is_Must.equals("1")) {
                            Toast.makeText(context, "必选题无需操作", Toast.LENGTH_SHORT).show();
                        } else if (selectionSets.get(position).contains(packageQuestions.get(kk).MS_ID)) {
                            selectionSets.get(position).remove(packageQuestions.get(kk).MS_ID);
                            textView.setTextColor(context.getResources().getColor(2131034160));
                            itemsValues.setTextColor(context.getResources().getColor(2131034160));
                            linearLayoutContent.setBackgroundResource(2131165377);
                            linearLayoutContent.setPadding(30, 10, 10, 30);
                            imageBox.setImageResource(0);
                            refreshSubmitView();
                        } else if (Integer.valueOf(packages.get(position).SelQuesCount) == 1 && selectionSets.get(position).size() != 0 && firstOptionalId(packageQuestions, selectionSets.get(position)) != null) {
                            selectionSets.get(position).remove(firstOptionalId(packageQuestions, selectionSets.get(position)));
                            selectionSets.get(position).add(packageQuestions.get(kk).MS_ID);
                            textView.setTextColor(context.getResources().getColor(2131034161));
                            itemsValues.setTextColor(context.getResources().getColor(2131034161));
                            linearLayoutContent.setBackgroundResource(2131165379);
                            linearLayoutContent.setPadding(30, 10, 10, 30);
                            imageBox.setImageResource(2131165621);
                            refreshSubmitView();
                            notifyDataSetChanged();
                        } else if (selectionSets.get(position).size() == Integer.valueOf(packages.get(position).SelQuesCount)){
                            Toast.makeText(context, "本考题包数量已满足，如需变更请先取消选择其它考题", Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            selectionSets.get(position).add(packageQuestions.get(kk).MS_ID);
                            textView.setTextColor(context.getResources().getColor(2131034161));
                            itemsValues.setTextColor(context.getResources().getColor(2131034161));
                            linearLayoutContent.setBackgroundResource(2131165379);
                            linearLayoutContent.setPadding(30, 10, 10, 30);
                            imageBox.setImageResource(2131165621);
                            refreshSubmitView();
                        }
                    }
                });

                // Each tile is a third of gridWidth minus 25 px. gridWidth is the dialog width
                // less 20 dp, so three tiles fit across.
                linearLayoutContent.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 3 -25, LinearLayout.LayoutParams.WRAP_CONTENT));

                //动态设置字体大小
                ViewUtils.setTextSize(textView,AppUtils.dpToPx(context, 12));
                ViewUtils.setTextSize(itemsValues,AppUtils.dpToPx(context, 10));
                linearLayoutContent.addView(relativeLayout);
                View view = new View(context);
                // The divider inside each tile is a third of gridWidth minus 80 px wide and 1 px
                // tall.
                view.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 3 - 80, 1));
                view.setBackgroundColor(context.getResources().getColor(2131034266));
                linearLayoutContent.addView(view);
                linearLayoutContent.addView(itemsValues);
                linearLayoutContent.setPadding(30, 10, 10, 30);
                linearLayout.addView(linearLayoutContent);

                if (packageQuestions.size() - 1 == k) {
                    holder.contentLayout.addView(linearLayout);
                }
            }
            return convertView;
        }

        /**
         * Walks the set in insertion order and returns the first ID that does not match a required
         * question of this package. IDs that match no question in the list count as optional. It
         * returns null when every ID is required.
         */
        private String firstOptionalId(List<ques_list> packageQuestions, LinkedHashSet<String> set) {
            for (String id : set) {
                boolean must = false;
                for (ques_list q : packageQuestions) {
                    if (id.equals(q.MS_ID) && "1".equals(q.Is_Must)) {
                        must = true;
                    }
                }
                if (!must) {
                    return id;
                }
            }
            return null;
        }

        /**
         * Reuses the dialog's submitLayout and statusText, so those must already be bound.
         * setupViews binds them before any tile can be clicked.
         */
        private void refreshSubmitView() {
            int selected = countSelected();
            if (selected == Integer.valueOf(settings.getTimeSwitchFlag())) {
                submitLayout.setBackground(context.getResources().getDrawable(2131165642));
                statusText.setTextColor(context.getResources().getColor(2131034482));
                statusText.setText("去评分");
            } else {
                submitLayout.setBackground(context.getResources().getDrawable(2131165641));
                statusText.setTextColor(context.getResources().getColor(2131034447));
                statusText.setText("已选" + selected + "个，请继续选择");
            }
        }

        class ViewHolder {
            LinearLayout gridLayout;
            LinearLayout contentLayout;
            TextView codeText, countText;
            ImageView checkIcon;
        }
    }

    /**
     * Callback used by the constructor without a parameter map. It receives only the live
     * selection list.
     */
    public interface ScoreSubmitListener {
        public void submit(List<LinkedHashSet<String>> list);
    }
    /**
     * Callback used by the string-map constructor. It also gets that map and the table type passed
     * in.
     */
    public interface StringScoreSubmitter {
        public void submit(List<LinkedHashSet<String>> selectionSets, HashMap<String, String> mStringParams, int type);
    }

    /**
     * Callback used by the object-map constructor, with the same extra arguments as the string
     * version.
     */
    public interface ObjectScoreSubmitter {
        public void submit(List<LinkedHashSet<String>> selectionSets, HashMap<String, Object> mObjectParams, int type);
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The application object is cast to GlobalSetting, so it must be that class. scoreCount is
        // then parsed from its time-switch flag and throws if the flag is not an integer.
        settings = (GlobalSetting) context.getApplicationContext();
        scoreCount = Integer.valueOf(settings.getTimeSwitchFlag());
        this.setCancelable(false);
        // Window features must be requested before setContentView, which is why both calls come
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        setContentView(2131427469);
        Display d = this.activity.getWindowManager().getDefaultDisplay();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The first width of 0.8 × display width is overwritten below, once the screen size is
        // known.
        p.width = (int) (d.getWidth() * 0.8);

        dialogWindow.setAttributes(p);
        float density = this.activity.getResources().getDisplayMetrics().density;
        WindowManager windowManager = (WindowManager) this.activity.getSystemService("window");
        Display scaleDisplay = windowManager.getDefaultDisplay();
        Point scaleOutSize = new Point();
        ViewUtils.getScreenSize(scaleDisplay, scaleOutSize);
        // Screen size is stored in static fields shared by all instances of this dialog.
        screenWidth = scaleOutSize.x;
        screenHeight = scaleOutSize.y;
        float density2 = this.activity.getResources().getDisplayMetrics().density;
        LinearLayout mContainer = (LinearLayout) findViewById(2131231782);
        ViewUtils.adaptLayout(mContainer, true);
        ViewUtils.refreshScreen();
        layoutParams = getWindow().getAttributes();
        // Height is 80% of the screen height and width is 1.5 × that height. For example, an
        // 1000-px-tall screen gives an 800 × 1200 window.
        layoutParams.height = (int)(screenHeight * 0.8);
        layoutParams.width = (int)(layoutParams.height * 1.5);
        getWindow().setAttributes(layoutParams);
        // The tile area width is derived from the final window width. setupViews runs last because
        // it needs this value, settings and prefs.
        gridWidth = layoutParams.width - AppUtils.dpToPx(context, 20);
        setupViews();
    }

}
