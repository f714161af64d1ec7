package com.velmelix.webview.OsceNow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormeza.model.MarkSheet;
import com.velmelix.webview.RangePosition;
import com.velmelix.webview.SegmentSeekBarView;
import com.velmelix.webview.tools.GroupView.MListView;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.common.LogTags;
import app.score.WeakImageSpan;
import app.scoring.AppUtils;
import app.scoring.ViewUtils;

public class OsceNowScoresActivity extends Activity {

    public RangePosition examSession;


    public MarkSheet markSheet;

    public boolean readOnlyMode;
    public boolean fromHistory;

    public ArrayList<List<TextView>> columnViews = new ArrayList<>();
    public List<TextView> scoreViews2;
    public List<MListView> listViews2;
    public TextView titleView2;
    public LinearLayout bottomLayout3;
    public TextView settingsButton;


    public RelativeLayout rootLayout;
    public RelativeLayout bodyLayout;
    public LinearLayout contentLayout2;

    public float scale;

    public long blinkCounter;
    public int pageIndex;
    public String studentId;
    public String currentSubject;
    public String examId;

    public AbsoluteLayout.LayoutParams absoluteLayoutParams;
    public int currentGroupIndex;
    public ExpandableMarkAdapter adapter;

    public Bitmap signBitmap;


    public class ChildViewHolder {
        public TextView titleView;
        public TextView scoreView;
        public SegmentSeekBarView scoreSeekBar;
        public LinearLayout iconLayout;
        public LinearLayout detailLayout;

    }

    /**
     * This adapter binds the children of one markData to scoring rows. groupIndex and the adapter
     * index select this group's entries in the activity's score views and columnViews.
     */
    public class ExpandableMarkAdapter extends BaseExpandableListAdapter {

        public Context context;
        public MarkSheet.MarkData markData;
        public int groupIndex;
        public List<TextView> groupViews = new ArrayList<>();

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            context.getSharedPreferences("user_info", 0);
            final DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            View view = convertView;
            final ChildViewHolder holder;
            // Rows are recycled, and the holder stored as the tag carries the looked-up child
            // views.
            if (view == null) {
                getLayoutInflater();
                view = LayoutInflater.from(context).inflate(R.layout.row_mark_list_item, null);
                holder = new ChildViewHolder();

                holder.titleView = (TextView) view.findViewById(R.id.title_textView);

               holder.titleView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                   }
               });

                // A title view is appended only when a row is newly inflated, so this list grows
                // with inflations, not with rows shown.
                scoreViews2.add(holder.titleView);//项目信息列表


                holder.iconLayout = (LinearLayout) view.findViewById(R.id.icon_layout);
                if (holder.iconLayout != null)
                    ViewUtils.adaptLayout(holder.iconLayout, true);

                holder.detailLayout = (LinearLayout) view.findViewById(R.id.layout_scoring_detail);

                holder.titleView.setTextSize(OsceNowScoresActivity.getItemTextSize(OsceNowScoresActivity.this));

                holder.scoreView = (TextView) view.findViewById(R.id.score_textView);
                holder.scoreSeekBar = (SegmentSeekBarView) view.findViewById((R.id.scoring_segment));
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }



            // The click listener is replaced on every bind, including for recycled rows.
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            try {
                // The view is returned unbound only when both markSheet and markData are null.
                if (markSheet == null && markData == null) {
                    return view;
                }
                // A group position outside item_list leaves the row with whatever a recycled view
                // last showed.
                if (groupPosition < markData.item_list.size()) {
                    MarkSheet.children_item childrenItem = markData.item_list.get(groupPosition).children_item_list.get(childPosition);
                    // The title tag holds MSI_ID, which highlightMarkedText reads back through
                    // getTag().
                    holder.titleView.setTag(childrenItem.MSI_ID);

                    // A null remark becomes "" so the comparison below cannot fail, and the model
                    // keeps the empty string.
                    if (childrenItem.remark == null) {
                        childrenItem.remark = "";
                    }
                    // Items with a remark get the forced icon after the title. Other items are
                    // passed to highlightMarkedText instead.
                    if (!childrenItem.remark.equals("")) {

                        holder.titleView.setText(URLDecoder.decode(childrenItem.MSI_Item, "UTF-8"));

                        //设置强制图片标签显示 后面是"+icon" 字样，用于盖住 富文本foce
                        String baseString=URLDecoder.decode(childrenItem.MSI_Item, "UTF-8")+"  icon";
                        //小图标嵌入字符串中
                        Spannable spannable = new SpannableStringBuilder(baseString);
                        // The icon span covers only the "icon" text after the two spaces, so the
                        // drawable replaces those four characters. For a decoded title of 5
                        // characters, the text is 11 long and the span runs from 7 to 11.
                        spannable.setSpan(new WeakImageSpan(OsceNowScoresActivity.this, com.velmelix.webview.R.drawable.ico_force,1),
                                URLDecoder.decode(childrenItem.MSI_Item, "UTF-8").length()+2, URLDecoder.decode(childrenItem.MSI_Item, "UTF-8").length()+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        holder.titleView.setText(spannable);
                    } else {
                        holder.titleView.setText(URLDecoder.decode(childrenItem.MSI_Item, "UTF-8"));
                        OsceNowScoresActivity.highlightMarkedText(OsceNowScoresActivity.this, holder.titleView.getTag().toString(), holder.titleView, groupIndex);
                    }

                    holder.scoreView.setText(childrenItem.MSI_Score);//项目信息列表最左边的分值
                    // These ids come back as gid and cid in the segment callback below.
                    holder.scoreSeekBar.setGroupId(groupPosition);
                    holder.scoreSeekBar.setChildId(childPosition);

                    // This sets the activity-wide score visibility on every bind, so the last
                    // bound row decides it.
                    if (markData.MarkSheetNumber2.equals("0"))
                        OsceNowScoresActivity.setScoreVisible(OsceNowScoresActivity.this, true);
                    else
                        OsceNowScoresActivity.setScoreVisible(OsceNowScoresActivity.this, false);

                    holder.scoreSeekBar.setScore(OsceNowScoresActivity.isScoreVisible(OsceNowScoresActivity.this));

                    //设置回调接口控件显示title中的  总分 改变
                    holder.scoreSeekBar.setOnSegmentViewClickListener(new SegmentSeekBarView.OnSegmentClickListener() {
                        @Override
                        public void onSegmentClick(int gid, int cid, View view, HashMap<String, Object> map) {
                            // The child is looked up by the ids set on the slider rather than
                            // captured, so a recycled row writes to the item it currently shows.
                            MarkSheet.children_item child = ExpandableMarkAdapter.getMarkData(ExpandableMarkAdapter.this).item_list.get(gid).children_item_list.get(cid);

                            String totalScore = (String) map.get("totalScore");

                            //计分方式为 评分时判断
                            if (map.containsKey("rating")) {
                                child.rating = (String) map.get("rating");
                            }

                            //写上评分详情
                            if (map.containsKey("detailContent")) {
                                child.detail = (String) map.get("detailContent");
                            }

                            if (map.containsKey("yesorno")) {
                                child.yesorno = (String) map.get("yesorno");
                            }

                            // An empty total from the widget marks the item as unscored with "-1",
                            // and the slider value is left unchanged.
                            if (totalScore.equals("")) {
                                child.Item_Score = "-1";
                            } else {
                                child.Item_Score = totalScore;
                                holder.scoreSeekBar.setMSI_RealScore(totalScore);//给滑动条进度信息赋值
                            }
                            // The group subtotal in columnViews is recomputed only when the
                            // formatted sum no longer matches the shown score, or when a rating
                            // was reported.
                            if (!df.format(OsceNowScoresActivity.getSumWithCheck(OsceNowScoresActivity.this, 1, ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this)))
                                    .equals(((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this))).getText()) ||
                                    map.containsKey("rating")) {

                                Double allSum1 = 0.0;
                                for(int i=0; i<ExpandableMarkAdapter.getMarkData(ExpandableMarkAdapter.this).item_list.get(groupPosition).children_item_list.size(); i++) {
                                    // Children still at "-1" are unscored and left out of the
                                    // subtotal.
                                    if(!ExpandableMarkAdapter.getMarkData(ExpandableMarkAdapter.this).item_list.get(groupPosition).children_item_list.get(i).Item_Score.equals("-1")) {
                                        allSum1 +=  Double.valueOf(ExpandableMarkAdapter.getMarkData(ExpandableMarkAdapter.this).item_list.get(groupPosition).children_item_list.get(i).Item_Score);
                                    }

                                }

                                DecimalFormat df1 = new DecimalFormat("0.00");//格式化小数
                                // columnViews is indexed first by this adapter's index and then by
                                // the group position.
                                OsceNowScoresActivity.this.columnViews.get(ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this)).get(gid).setText(df1.format(allSum1));


                            }

                            ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this)))
                                    .setText(df.format(OsceNowScoresActivity.getSum(OsceNowScoresActivity.this, 1, ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this))));
                            // The overall total only mirrors this group's score while this group
                            // has focus.
                            if (ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this) == OsceNowScoresActivity.getFocusGroupIndex(OsceNowScoresActivity.this)) {
                                OsceNowScoresActivity.getTotalScoreView(OsceNowScoresActivity.this)
                                        .setText(((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this))).getText());
                            }
                            Log.i("score5", ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(ExpandableMarkAdapter.getIndex(ExpandableMarkAdapter.this))).getText().toString());
                        }

                    });

                    // Score_Type "0" is a step slider. A maximum of "0.00" hides the slider and
                    // the detail area.
                    if (childrenItem.Score_Type.equals("0")) { // 分值类型
                        if (childrenItem.MSI_Score.equals("0.00")) {
                            holder.scoreSeekBar.setVisibility(View.GONE);
                            holder.detailLayout.setVisibility(View.GONE);
                        } else {
                            holder.scoreSeekBar.setVisibility(View.VISIBLE);
                            holder.detailLayout.setVisibility(View.VISIBLE);
                        }
                        holder.scoreSeekBar.setFlag(0);     // 计分方式为0
                        holder.scoreSeekBar.initSeekBar();      //设置值到控件中
                        holder.scoreSeekBar.setProgressStep(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this));  //设置滑动条进度步伐
                        holder.scoreSeekBar.setMaxScore(childrenItem.MSI_Score);
                        holder.scoreSeekBar.setMSI_RealScore(childrenItem.Item_Score);//给滑动条进度信息赋值

                        //设置进度条的最大值
                        SeekBar sb = holder.scoreSeekBar.getSb();
                        BigDecimal bigDecimal1 = BigDecimal.valueOf(Double.parseDouble(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)));//步长
                        BigDecimal bigDecimal2 = BigDecimal.valueOf(Double.parseDouble(childrenItem.MSI_Score));//分值
                        // The slider maximum is the number of steps needed to reach MSI_Score,
                        // rounded up when the score is not a whole multiple of the step. For score
                        // 5 and step 0.5 the remainder is 0, giving 10. For score 5 and step 2 the
                        // quotient 2.50 truncates to 2 and one more is added, giving 3. The step
                        // must be non-zero and both values numeric.
                        BigDecimal[] bigDecimals = bigDecimal2.divideAndRemainder(bigDecimal1);
                        System.out.println(bigDecimals[1]);

                        int max;
                        if (bigDecimals[1].doubleValue()==0) {
                            max = bigDecimal2.divide(new BigDecimal(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)),2, BigDecimal.ROUND_HALF_UP).intValue();
                        } else {
                            max = bigDecimal2.divide(new BigDecimal(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)),2, BigDecimal.ROUND_HALF_UP).intValue() + 1;
                        }

                        sb.setMax(max);

                        //获取小计分显示textView
                        TextView textValue = holder.scoreSeekBar.getTextValue();

                        // "-1" means not yet scored. In exam mode "1" the row starts blank at
                        // zero. In any other mode it defaults to full marks, and MSI_Score is
                        // written back into the model.
                        if (childrenItem.Item_Score.equals("-1")) {
                            if (OsceNowScoresActivity.getExamMode(OsceNowScoresActivity.this).equals("1")) {
                                textValue.setText("");
                                sb.setProgress(0);
                            } else {
                                sb.setProgress(sb.getMax());
                                childrenItem.Item_Score = String.valueOf(childrenItem.MSI_Score);
                                textValue.setText(childrenItem.Item_Score);
                            }
                        } else {
                            BigDecimal bigDecimal3 = BigDecimal.valueOf(Double.parseDouble(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)));
                            BigDecimal bigDecimal4 = BigDecimal.valueOf(Double.parseDouble(childrenItem.Item_Score));
                            // Progress uses the same round-up rule as the maximum, so a score of
                            // 4.5 with step 2 gives position 3, the same as a full score of 5.
                            BigDecimal[] bigDecimals2 = bigDecimal4.divideAndRemainder(bigDecimal3);

                            int progress;
                            if (bigDecimals2[1].doubleValue() == 0) {
                                progress = bigDecimal4.divide(new BigDecimal(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)),2, BigDecimal.ROUND_HALF_UP).intValue();
                            } else {
                                progress = bigDecimal4.divide(new BigDecimal(OsceNowScoresActivity.getProgressStep(OsceNowScoresActivity.this)),2, BigDecimal.ROUND_HALF_UP).intValue() + 1;
                            }

                            sb.setProgress(progress);

                            // In read-only view with exam mode "0", the row shows the result of
                            // subtractDecimal on the item score and the maximum, or nothing when
                            // they are equal.
                            if (OsceNowScoresActivity.isReadOnly(OsceNowScoresActivity.this) && OsceNowScoresActivity.getExamMode(OsceNowScoresActivity.this).equals("0")) {
                                if (childrenItem.Item_Score.equals(childrenItem.MSI_Score)) {// 减分与得分相同
                                    textValue.setText("");
                                } else {
                                    String total = AppUtils.subtractDecimal(childrenItem.Item_Score, childrenItem.MSI_Score, 2);
                                    textValue.setText(total);
                                }
                            } else {
                                textValue.setText(childrenItem.Item_Score);
                            }
                        }
                    } else if (childrenItem.Score_Type.equals("1")) { //评分
                        Log.i(LogTags.TAG, "getChildView:11111111111111111111111 ");
                        holder.scoreSeekBar.setVisibility(View.VISIBLE);
                        holder.detailLayout.setVisibility(View.VISIBLE);
                        holder.scoreSeekBar.setFlag(1);
                        holder.scoreSeekBar.setChildrenItem(childrenItem);   //需要计分方式   最大值    本项总得分制的 参数（已经知道计分方式是评分-点评组件需要）
                        holder.scoreSeekBar.setMaxScore(childrenItem.MSI_Score);  //该最大分值 设置到控件中
                        holder.scoreSeekBar.initOptionViews(OsceNowScoresActivity.this);       //设置值到控件中

                        //获取小计分显示的TextView
                        TextView textValue = holder.scoreSeekBar.getTextValue();
                        //获取点评组件
                        holder.scoreSeekBar.getRateBar();
                        // "-1" means not yet rated. In exam mode "0" the item is prefilled with
                        // full marks before the group and overall totals are refreshed.
                        if (childrenItem.rating.equals("-1")) {
                            if (OsceNowScoresActivity.getExamMode(OsceNowScoresActivity.this).equals("0")) {
                                childrenItem.Item_Score = String.valueOf(childrenItem.MSI_Score);
                            }


                            //将运算结果显示在分数显示上 保持最后两位小数点
                            ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(groupIndex)).setText(df.format(OsceNowScoresActivity.getSum(OsceNowScoresActivity.this, 1, groupIndex)));
                            Log.i("score7", ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(groupIndex)).getText().toString());

                            TextView totalScore1 = OsceNowScoresActivity.getOverallScoreView(OsceNowScoresActivity.this);
                            // The overall total is summed with index 0 regardless of this
                            // adapter's group.
                            totalScore1.setText(df.format(OsceNowScoresActivity.getSum(OsceNowScoresActivity.this, 1, 0)));

                            // An item left at "-1" keeps an empty score text.
                            if (!childrenItem.Item_Score.equals("-1")) {
                                if (OsceNowScoresActivity.isReadOnly(OsceNowScoresActivity.this) && OsceNowScoresActivity.getExamMode(OsceNowScoresActivity.this).equals("0")) {
                                    if (childrenItem.MSI_Score.equals(childrenItem.Item_Score)) {// 减分与得分相同

                                        textValue.setText("");
                                    } else {
                                        String total = AppUtils.subtractDecimal(childrenItem.Item_Score, childrenItem.MSI_Score, 2);
                                        textValue.setText(total);
                                    }
                                } else {
                                    textValue.setText(childrenItem.Item_Score);
                                }
                            }
                        } else {
                            if (OsceNowScoresActivity.isReadOnly(OsceNowScoresActivity.this) && OsceNowScoresActivity.getExamMode(OsceNowScoresActivity.this).equals("0")) {
                                if (childrenItem.MSI_Score.equals(childrenItem.Item_Score)) {// 减分与得分相同
                                    textValue.setText("");
                                } else {
                                    String total = AppUtils.subtractDecimal(childrenItem.Item_Score, childrenItem.MSI_Score, 2);
                                    textValue.setText(total);
                                }
                            } else {
                                textValue.setText(childrenItem.Item_Score);
                            }
                        }
                    } else if (childrenItem.Score_Type.equals("2")) { //是否
                        holder.scoreSeekBar.setVisibility(View.VISIBLE);
                        holder.detailLayout.setVisibility(View.VISIBLE);
                        holder.scoreSeekBar.setFlag(2);
                        holder.scoreSeekBar.setChildrenItem(childrenItem);
                        holder.scoreSeekBar.initOptionViews(OsceNowScoresActivity.this);
                        //获取显示分值的textView
                        TextView textValue = holder.scoreSeekBar.getTextValue();
                        //如果计分显示的分值不等于-1
                        if (!childrenItem.Item_Score.equals("-1")) {
                            if (OsceNowScoresActivity.isReadOnly(OsceNowScoresActivity.this) && OsceNowScoresActivity.getExamMode(OsceNowScoresActivity.this).equals("0")) {
                                if (childrenItem.MSI_Score.equals(childrenItem.Item_Score)) {// 减分与得分相同
                                    textValue.setText("");
                                } else {
                                    String total = AppUtils.subtractDecimal(childrenItem.Item_Score, childrenItem.MSI_Score, 2);
                                    textValue.setText(total);
                                }
                            } else {
                                textValue.setText(childrenItem.Item_Score);
                            }
                        }

                        //获取显示"是否"的控件
                        ToggleButton yesOrNo = holder.scoreSeekBar.getYesOrNo();
                        // "-1" means the toggle was never used. In exam mode "0" it defaults to
                        // yes with full marks. A stored "0" is shown as no, and any other value as
                        // yes.
                        if (childrenItem.yesorno.equals("-1")) {//如果从来没点击过的话，就显示默认值
                            if (OsceNowScoresActivity.getExamMode(OsceNowScoresActivity.this).equals("0")) {
                                childrenItem.Item_Score = String.valueOf(childrenItem.MSI_Score);
                                yesOrNo.setChecked(true);
                            }
                            ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(groupIndex)).setText(df.format(OsceNowScoresActivity.getSum(OsceNowScoresActivity.this, 1, groupIndex)));
                            Log.i("score8", ((TextView) OsceNowScoresActivity.getScoreViews(OsceNowScoresActivity.this).get(groupIndex)).getText().toString());
                        } else {
                            if (childrenItem.yesorno.equals("0")) {
                                yesOrNo.setChecked(false);
                            } else {
                                yesOrNo.setChecked(true);
                            }
                        }

                        //将详细值显示在控件中
                        TextView detailValue = holder.scoreSeekBar.getDetailValue();
                        detailValue.setText(childrenItem.detail);
                    }
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            return view;
        }
    }

}
