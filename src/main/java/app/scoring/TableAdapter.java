/*
 * Adapts a list of row maps into table rows, each drawn into four table layouts found by the tags
 * "tablelayout0" to "tablelayout3". Each map holds a label under "1" and a list under "2" whose
 * entries fill the step column. It also holds a list under "3" whose size sets the number of score
 * and remark rows, a map under "4" of scores keyed "0", "1" and so on, and an optional map under
 * "8" of remarks with the same keys. getView builds every cell as a new TextView with the shared
 * text size in points, typeface and fake bold.
 */
package app.scoring;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableAdapter extends BaseAdapter {

    /**
     * Held by reference, so the count and the cells follow the list's contents at each call.
     */
    public ArrayList<HashMap<String, Object>> rows;
    public Context context;
    public LayoutInflater inflater =  null;
    public int textSize;
    public Typeface typeface;
    public TableAdapter(Context context, ArrayList<HashMap<String, Object>> rows, int textSize, Typeface typeface){
        this.context = context;
        this.rows = rows;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textSize = textSize;
        this.typeface =typeface;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call instead of reusing convertView, so each table
        // starts empty and rows from an earlier position never pile onto it.
        convertView = inflater.inflate(2131427458, null);

        // 每一列对应布局中的 tablelayout0 ~ tablelayout3
        for(int i=0; i<4; i++)
        {
            if(i%4 ==0){
                List<String> stepsnumber = (List<String>) rows.get(position).get("2");

                TextView textview1=new TextView(context);
                textview1.setText(rows.get(position).get("1").toString());
                textview1.setTextSize(TypedValue.COMPLEX_UNIT_PT,textSize);
                textview1.setTextColor(context.getResources().getColor(2131034437));
                textview1.setWidth(120);

                textview1.setHeight(52);
                textview1.getPaint().setFakeBoldText(true);
                textview1.setTypeface(typeface);
                // All three branches set the same height, list size times 59, which replaces the
                // 52 set above. Three steps give 177 pixels, and an empty list gives 0.
                if(stepsnumber.size()>4)
                    textview1.setHeight(stepsnumber.size()*59);
                else if(stepsnumber.size()>2 && stepsnumber.size()<4)
                    textview1.setHeight(stepsnumber.size()*59);
                else
                    textview1.setHeight(stepsnumber.size()*59);

                textview1.setPadding(5,0,5,5);
                textview1.setGravity(Gravity.CENTER);
                textview1.setBackgroundResource(2131165412);
                // The tag number is the loop index, so each column lands in its own table layout;
                // if a tag is missing, the lookup returns null.
                TableLayout tablelayout1 = (TableLayout)convertView.findViewWithTag("tablelayout"+i);
                tablelayout1.addView(textview1);
            }else if(i%9 ==1){

                List<String> stepsnumber = (List<String>) rows.get(position).get("2");
                // Adds one table row per entry in "2", each 220 wide and left aligned.
                for(int j=0; j<stepsnumber.size(); j++){
                    TableRow row = new TableRow(context);
                    row.setPadding(5,2,5,5);
                    TextView textview1=new TextView(context);
                    textview1.setText(stepsnumber.get(j).toString());
                    textview1.setTextSize(TypedValue.COMPLEX_UNIT_PT,textSize);
                    textview1.setTextColor(context.getResources().getColor(2131034437));
                    textview1.setWidth(220);
                    textview1.setHeight(52);
                    textview1.setTypeface(typeface);
                    textview1.getPaint().setFakeBoldText(true);
                    textview1.setPadding(5,5,5,5);

                    textview1.setGravity(Gravity.LEFT);
                    row.addView(textview1);

                    TableLayout tablelayout1 = (TableLayout)convertView.findViewWithTag("tablelayout"+i);
                    tablelayout1.addView(row);
                }

            }else if(i%9 ==2) {
                // The row count follows the size of list "3", but the text comes from map "4"
                // under keys "0" to size-1. Every such key must be present, or toString on a null
                // value throws.
                HashMap<String, String>  scoredetail = (HashMap<String, String>) rows.get(position).get("4");
                List<String> stepsnumber = (List<String>) rows.get(position).get("3");
                for (int j = 0; j < stepsnumber.size(); j++) {//行

                    TableRow row = new TableRow(context);
                    row.setPadding(5, 2, 5, 5);
                    TextView textview = new TextView(context);

                    textview.setText(scoredetail.get(String.valueOf(j)).toString());
                    textview.setTextSize(TypedValue.COMPLEX_UNIT_PT,textSize);
                    textview.setTextColor(context.getResources().getColor(2131034437));
                    textview.setWidth(100);
                    textview.setHeight(52);
                    textview.setTypeface(typeface);
                    textview.getPaint().setFakeBoldText(true);
                    textview.setPadding(5, 5, 5, 5);
                    textview.setGravity(Gravity.CENTER);
                    row.addView(textview);

                    TableLayout tablelayout1 = (TableLayout) convertView.findViewWithTag("tablelayout" + i);
                    tablelayout1.addView(row);
                }
            } else if(i%9 ==3){
                List<String> stepsnumber = (List<String>) rows.get(position).get("3");
                for(int j=0; j<stepsnumber.size(); j++){
                    TableRow row = new TableRow(context);
                    row.setPadding(5,2,5,5);
                    TextView textview1=new TextView(context);
                    // Without key "8" every remark is blank. With it, an index missing from the
                    // map leaves that cell's new TextView with no text.
                    if(!rows.get(position).containsKey("8"))
                        textview1.setText("");
                    else{
                        HashMap< String, Object> remarkMap = (HashMap<String, Object>) rows.get(position).get("8");
                        if(remarkMap.containsKey(String.valueOf(j)))
                            textview1.setText(remarkMap.get(String.valueOf(j)).toString());
                    }
                    textview1.setTextSize(TypedValue.COMPLEX_UNIT_PT,textSize);
                    textview1.setTextColor(context.getResources().getColor(2131034437));
                    textview1.setWidth(160);
                    textview1.setHeight(52);
                    textview1.setTypeface(typeface);
                    textview1.getPaint().setFakeBoldText(true);
                    textview1.setPadding(5,5,5,5);

                    textview1.setGravity(Gravity.LEFT);
                    row.addView(textview1);

                    TableLayout tablelayout1 = (TableLayout)convertView.findViewWithTag("tablelayout"+i);
                    tablelayout1.addView(row);
                }
            }
        }


        // Column heights are set independently: the label's height tracks list "2", while the
        // score and remark columns track list "3".
        return convertView;
    }
}
