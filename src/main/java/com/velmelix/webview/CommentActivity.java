/*
 * Lets a user edit one free-text remark, and optionally the score of one marking-sheet item, then
 * returns them to the caller as an activity result. onCreate first runs initViews, which binds the
 * views and, when a "ci" item is passed in, sets up the score bar for that item's score type. It
 * then runs loadRemarks, which fetches ready-made remarks from the server into the grid. Tapping a
 * remark appends it to the text box, which rejects <, > and & and is capped at 200 characters.
 * Confirm returns the trimmed text and, for an item, the updated item, which the score bar
 * listener and confirm both write into; cancel closes without setting a result.
 */
package com.velmelix.webview;

import com.koushikdutta.async.future.FutureCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import com.velmelix.webview.R;

import app.score.CommentAdapter;
import app.scoring.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.CommentInfoModle;
import com.tormeza.model.MarkSheet;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

public class CommentActivity extends Activity{

    public EditText commentInput;
    public TextView cancelButton;
    public TextView confirmButton;
    public TextView clearButton;

    public GridView commentGrid;

    /**
     * Stays null until loadRemarks gets a non-empty list. The grid has no adapter before then, so
     * no click can read it early.
     */
    public List<CommentInfoModle.remarkList> remarkList;

    public CommentAdapter commentAdapter;
    public GlobalSetting setting;
    public SharedPreferences prefs;
    public TextView titleView;
    public TextView itemName;
    /**
     * Deserialized from the "ci" extra. It is null when the caller is editing a plain comment,
     * which hides the score layout.
     */
    public MarkSheet.children_item item;
    public SegmentSeekBarView scoreBar;
    public LinearLayout scoreLayout;
    /**
     * Step size of the score seek bar, kept as a decimal string such as "0.5".
     */
    public String progressStep;
    /**
     * Read as "1" or "0" by initViews. For an unscored item, "0" pre-fills full marks and "1"
     * leaves the score blank.
     */
    public String modelValue;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427412);
        LinearLayout headerLayout = (LinearLayout) findViewById(2131231343);
        ViewUtils.adaptLayout(headerLayout, true);
        // initViews must run first, because loadRemarks reads the setting field that initViews
        // assigns.
        initViews();
        loadRemarks();
        commentGrid.setHorizontalSpacing(15);
        commentGrid.setVerticalSpacing(15);
        commentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Appends the tapped remark after a full-width comma when the box already has text
                // whose last character is not punctuation. For example, text "好" plus remark "认真"
                // gives "好，认真", while text "好。" takes the else branch and gives "好。认真". Remarks
                // arrive URL-encoded and are decoded with UTF-8.
                if (!commentInput.getText().toString().equals("") && (commentInput.getText().toString().length() == 0 || !containsPunctuation(commentInput.getText().toString().substring(commentInput.getText().toString().length()-1,commentInput.getText().toString().length())))){
                    try {
                        commentInput.setText(commentInput.getText()+"，"+URLDecoder.decode(remarkList.get(position).Content.toString(),"UTF-8"));
                        // Moves the cursor to the end so that further typing continues after the
                        // inserted remark.
                        commentInput.setSelection(commentInput.getText().length());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else {
                    if (commentInput.getText().equals("")){
                        try {
                            commentInput.setText(URLDecoder.decode(remarkList.get(position).Content.toString(),"UTF-8"));
                            commentInput.setSelection(commentInput.getText().length());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else {
                        try {
                            commentInput.setText(commentInput.getText()+URLDecoder.decode(remarkList.get(position).Content.toString(),"UTF-8"));
                            commentInput.setSelection(commentInput.getText().length());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // addSpecialCharFilter replaces every filter on the box, so the special-character filter
        // is at index 0. The next line reads that filter back and adds a 200-character length
        // limit beside it, keeping both.
        addSpecialCharFilter(commentInput);
        InputFilter[] filters = {commentInput.getFilters()[0], new InputFilter.LengthFilter(200),};
        commentInput.setFilters(filters);
        // This watcher is registered before the "text" extra is loaded below. As a result,
        // pre-filled text also triggers it and shows the clear button.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                if (s.toString().equals("")){
                    clearButton.setVisibility(View.GONE);
                }else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                commentInput.setText("");
            }
        });

        // Pre-fills the box with the caller's URL-encoded text and puts the cursor after it.
        if (getIntent().getStringExtra("text") != null){
            try {
                commentInput.setText(URLDecoder.decode(getIntent().getStringExtra("text"), "UTF-8"));
                commentInput.setSelection(URLDecoder.decode(getIntent().getStringExtra("text"), "UTF-8").length());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            // Result code 1 carries the trimmed comment and the caller's "position", which
            // defaults to 0.
            @Override public void onClick(View v) {
                hideSoftKeyboard();
                Intent data = new Intent();
                data.putExtra("comment", commentInput.getText().toString().trim());
                // A "groupPosition" other than -1 marks an item edit. The remark is then stored on
                // the item, and the item goes back with its group and child positions.
                if (getIntent().getIntExtra("groupPosition",-1) != -1){
                    item.remark = commentInput.getText().toString().trim();
                    data.putExtra("groupPosition",getIntent().getIntExtra("groupPosition",0));
                    data.putExtra("childPosition",getIntent().getIntExtra("childPosition",0));
                    data.putExtra("ci",item);
                }
                data.putExtra("position",getIntent().getIntExtra("position",0));
                setResult(1, data);
                finish();
            }
        });

        // Closes without calling setResult, so the caller receives no comment data.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                hideSoftKeyboard();
                finish();
            }
        });
    }

    public final void loadRemarks(){
        if (setting.getLoginInfo() != null && setting.getLoginInfo().token != null){
            SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);
            if (preferences.contains("ipconfig")) {
                String ip = preferences.getString("ipconfig", null);
                String prefix = preferences.getString("ipPrefix", "http://");
                String url = prefix + ip + "/AppDataInterface/HandScore.aspx/SearchRemarkInfo";
                ((Builders.Any.B) ((Builders.Any.B) Ion.with(this)
                        .load(url))
                        .setHeader("token",setting.getLoginInfo().token))
                        .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                    @Override public void onCompleted(Exception e, JsonArray result) {
                        if (e != null) {
                            return;
                        }
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<CommentInfoModle>() {}.getType();
                            // The reply is a JSON array, and only its first element is parsed.
                            CommentInfoModle cim = gson.fromJson(result.get(0),type);
                            // Result "1" with at least one remark fills the grid. Result "-99"
                            // shows a dialog that cannot be dismissed, whose button opens
                            // LoginActivity and closes this screen. Any other result, or an empty
                            // list, changes nothing.
                            if (cim.result.equals("1")){
                                if (cim.remarkList.size() == 0){
                                    return;
                                }
                                // Saved so the grid click handler can look up the remark content
                                // by position.
                                remarkList = cim.remarkList;
                                commentAdapter = new CommentAdapter(CommentActivity.this,cim.remarkList,CommentActivity.this);
                                getGridView(CommentActivity.this).setAdapter(commentAdapter);
                            }else if (cim.result.equals("-99")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this,3);
                                builder.setMessage("用户登录已过期，请重新登录");
                                builder.setCancelable(false);
                                builder.setTitle("错误");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(CommentActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.create().show();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true when the string contains any character from a set of ASCII and full-width
     * punctuation marks. The click handler passes it only the last character of the box.
     */
    public final boolean containsPunctuation(String source) {
        //标点符号
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

        //Pattern.compile(regEx)用于返回指定正则表达式构造的模式
        Matcher m = Pattern.compile(regEx).matcher(source);
        System.out.println();
        return m.find();
    }

    /**
     * Hides the keyboard using the window token of the comment box.
     */
    public final void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    public final void initViews() {
        commentInput = (EditText) findViewById(2131231115);
        // The length filter stops text at 200 characters. This toast therefore appears each time
        // an edit leaves the box at the cap.
        commentInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(s.length() >= 200) {
                            Toast.makeText(CommentActivity.this, "输入评语最多200字", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        cancelButton = (TextView) findViewById(2131231004);
        confirmButton = (TextView) findViewById(2131231773);

        commentGrid = (GridView) findViewById(2131231040);

        clearButton = (TextView) findViewById(2131231072);
        scoreBar = (SegmentSeekBarView) findViewById(2131230792);

        // The application object is cast to GlobalSetting. Later code uses it for login info and
        // cached score settings.
        setting = (GlobalSetting) getApplication();
        prefs = getSharedPreferences("user_info", MODE_PRIVATE);

        itemName = (TextView) findViewById(2131231268);
        titleView = (TextView) findViewById(R.id.title);

        scoreLayout = (LinearLayout) findViewById(2131230793);
        // A missing "ci" extra means plain comment mode, with the score layout hidden.
        item = (MarkSheet.children_item) getIntent().getSerializableExtra("ci");
        if (item == null){
            scoreLayout.setVisibility(View.GONE);
        }else {
            scoreLayout.setVisibility(View.VISIBLE);

            titleView.setText("评分摘要");
            try {
                itemName.setText(URLDecoder.decode(item.MSI_Item,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Copies the rating, detail and yes/no values from the clicked segment's map into the
            // item, for whichever of them are present. An empty "totalScore" resets the score to
            // "-1", meaning unscored. Otherwise the score is stored and also shown on the bar.
            scoreBar.setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
                @Override
                public void onSegmentClick(int i, int j, View v, HashMap<String, Object> modelClick) {
                    String totalScore = (String) modelClick.get("totalScore");
                    if (modelClick.containsKey("rating")){
                        item.rating = (String) modelClick.get("rating");
                    }
                    if (modelClick.containsKey("detailContent")){
                        item.detail = (String) modelClick.get("detailContent");
                    }
                    if (modelClick.containsKey("yesorno")){
                        item.yesorno = (String) modelClick.get("yesorno");
                    }
                    if (totalScore.equals("")){
                        item.Item_Score = "-1";
                    }else {
                        item.Item_Score = totalScore;
                        getScoreBar(CommentActivity.this).setMSI_RealScore(totalScore);
                    }
                }
            });
            // When cached score data exists, the step and mode come from preferences, falling back
            // to "0.5" and "0". With no cached data they are fixed at "0.1" and "0".
            if (setting.rowList != null || setting.getCacheMaps() != null){
                if (prefs.contains("progressStep")){
                    progressStep = prefs.getString("progressStep",null);
                }else {
                    progressStep = "0.5";
                }
                if (prefs.contains("modelValue")){
                    modelValue = prefs.getString("modelValue",null);
                }else {
                    modelValue = "0";
                }
            }else {
                progressStep = "0.1";
                modelValue = "0";
            }
            // Type "0" scores with a stepped seek bar. The flag is set before buildContent builds
            // the views.
            if (item.Score_Type.equals("0")){
                scoreBar.setFlag(0);
                scoreBar.buildContent();
                scoreBar.setProgressStep(progressStep);
                scoreBar.setMaxScore(item.MSI_Score);
                scoreBar.setMSI_RealScore(item.Item_Score);
                final SeekBar sb = scoreBar.getSb();
                // Works out the seek bar's range from the maximum score divided by the step. The
                // remainder uses BigDecimal so that decimal steps divide exactly.
                BigDecimal progressStepValue = BigDecimal.valueOf(Double.parseDouble(progressStep));
                BigDecimal maxScoreValue = BigDecimal.valueOf(Double.parseDouble(item.MSI_Score));
                BigDecimal[] arr = maxScoreValue.divideAndRemainder(progressStepValue);
                System.out.println(arr[1]);
                double mod = arr[1].doubleValue();
                float value = Float.parseFloat(item.MSI_Score)/Float.parseFloat(progressStep);
                // Adds one extra position when the step does not divide the maximum evenly. For
                // example, max "10" with step "0.5" gives 20, while max "10" with step "0.3"
                // leaves remainder 0.1, and 33.33 is rounded up to 34.
                sb.setMax(mod != 0.00 ? (int) (value+1) : (int) value);
                final TextView textValue = scoreBar.getTextValue();
                // "-1" means the item has no score yet. Mode "1" leaves it blank at progress 0.
                // Any other mode sets full marks and writes the maximum score into the item.
                if (item.Item_Score.equals("-1")){
                    if (modelValue.equals("1")){
                        textValue.setText("");
                        sb.setProgress(0);
                    }else {
                        sb.setProgress(sb.getMax());
                        item.Item_Score = String.valueOf(item.MSI_Score);
                        textValue.setText(item.Item_Score);
                    }
                }else {
                    // Turns an existing score into seek bar steps, adding one when the score is
                    // not a whole number of steps. For example, "7.5" with step 0.5 gives 15, and
                    // "7.2" gives 14.4 + 1, which is truncated to 15.
                    sb.setProgress((int) (BigDecimal.valueOf(Double.parseDouble(item.Item_Score)).remainder(progressStepValue).signum() == 0 ? Float.parseFloat(item.Item_Score)/Float.parseFloat(progressStep) : Float.parseFloat(item.Item_Score)/Float.parseFloat(progressStep)+1));
                    textValue.setText(item.Item_Score);
                }
            }else if (item.Score_Type.equals("1")){
                scoreBar.setFlag(1);
                scoreBar.setChildrenItem(item);
                scoreBar.buildContent();
                TextView textValue = scoreBar.getTextValue();
                SimpleRatingBar rateBar = scoreBar.getRateBar();
                // A rating of "-1" in mode "0" sets one star for each detail item and full marks.
                // In mode "1" the rating is left as built.
                if (item.rating.equals("-1")){
                    if (modelValue.equals("0")){
                        rateBar.setRating(item.item_detail_list.size());
                        item.Item_Score = String.valueOf(item.MSI_Score);
                    }
                }else {
                    rateBar.setRating(Float.valueOf(item.rating));
                    textValue.setText(item.Item_Score);
                }
                scoreBar.getDetailValue().setText(item.detail);
            }else if (item.Score_Type.equals("2")){
                scoreBar.setFlag(2);
                scoreBar.setChildrenItem(item);
                scoreBar.buildContent();
                TextView textValue = scoreBar.getTextValue();
                if (!item.Item_Score.equals("-1")){
                    textValue.setText(item.Item_Score);
                }
                ToggleButton YesOrNo = scoreBar.getYesOrNo();
                // An unset "-1" answer in mode "0" defaults to yes with full marks. A stored "0"
                // unchecks the toggle, and any other stored value checks it.
                if (item.yesorno.equals("-1")){
                    if (modelValue.equals("0")){
                        item.Item_Score = String.valueOf(item.MSI_Score);
                        YesOrNo.setChecked(true);
                    }
                }else {
                    if (item.yesorno.equals("0")){
                        YesOrNo.setChecked(false);
                    }else {
                        YesOrNo.setChecked(true);
                    }
                }
                scoreBar.getDetailValue().setText(item.detail);
            }
        }
    }

    /**
     * Replaces all filters on the box with one that drops an inserted chunk entirely if it
     * contains <, > or &. Returning null keeps the chunk as typed, so a paste with one such
     * character is discarded as a whole.
     */
    public static void addSpecialCharFilter(EditText et) {
        et.setFilters(new InputFilter[] {
                        new InputFilter() {
                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                                       int dstart, int dend) {
                                Pattern p = Pattern.compile("[<>&]");

                                Matcher m = p.matcher(source.toString());
                                if (m.find()) {
                                    return "";
                                } else {
                                    return null;
                                }
                            }
                        }
                });
    }


    @Override public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static accessors give the anonymous listeners and callbacks access to this activity's fields
     * and methods.
     */
    public static EditText getCommentInput(CommentActivity activity) {
        return activity.commentInput;
    }

    public static boolean checkPunctuation(CommentActivity activity, String source) {
        return activity.containsPunctuation(source);
    }

    public static TextView getClearButton(CommentActivity activity) {
        return activity.clearButton;
    }

    public static void hideKeyboard(CommentActivity activity) {
        activity.hideSoftKeyboard();
    }

    public static MarkSheet.children_item getItem(CommentActivity activity) {
        return activity.item;
    }

    public static SegmentSeekBarView getScoreBar(CommentActivity activity) {
        return activity.scoreBar;
    }

    public static GridView getGridView(CommentActivity activity) {
        return activity.commentGrid;
    }
}
