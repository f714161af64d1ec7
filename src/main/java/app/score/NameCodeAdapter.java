/*
 * Binds each HashMap entry to a RecyclerView row that shows some mix of name, student number and
 * exam number. The constructor reads three display switches from the user_info preferences through
 * loadDisplayOptions, and onBindViewHolder builds the row text from whichever switches are on. The
 * switches are read only when loadDisplayOptions runs, so a later preference change shows only
 * after it is called again and the rows are rebound.
 */
package app.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.R;
import androidx.recyclerview.widget.RecyclerView;

import app.scoring.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NameCodeAdapter extends RecyclerView.Adapter<NameCodeAdapter.NameCodeViewHolder> {
    public ArrayList<HashMap<String, Object>> items;
    public SharedPreferences prefs;
    /**
     * These false defaults stay for code and number when their preference keys are absent; for an
     * absent name key, loadDisplayOptions sets name to true instead.
     */
    public Boolean codeVisible = false;
    public Boolean nameVisible = false;
    public Boolean numberVisible = false;


    public NameCodeAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.items = data;

        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);

        loadDisplayOptions();
    }

    @Override
    public void onBindViewHolder(NameCodeViewHolder holder, int position) {
        HashMap<String, Object> item = items.get(position);
        // The exam number is put in front of the rest. With all three switches on, name 'N',
        // number '7' and exam number '12' give '12号', a newline, then 'N(7)'. With only number and
        // code on, they give '12号  7'. Every key that is shown must be in the map, because
        // toString is called on its value.
        String itemDisplay = "";

        if (nameVisible) {
            itemDisplay += item.get("itemName").toString();
        }
        if (numberVisible) {
            if (nameVisible) {
                itemDisplay += "(" + item.get("itemXuehao").toString() + ")";
            } else {
                itemDisplay += item.get("itemXuehao").toString();
            }
        }

        if (codeVisible) {
            if (nameVisible && numberVisible) {
                itemDisplay = item.get("itemKaohao").toString() + "号" + "\n" + itemDisplay;
            } else {
                itemDisplay = item.get("itemKaohao").toString() + "号" + "  " + itemDisplay;
            }
        }

        holder.textView.setText(itemDisplay);
    }

    @Override
    public NameCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131427546, parent, false);
        return new NameCodeViewHolder(view);
    }

    public class NameCodeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout rowLayout;

        public NameCodeViewHolder(View itemView) {
            super(itemView);

            rowLayout = itemView.findViewById(2131231343);
            // The layout is adapted once, when the holder is created, not on each bind.
            ViewUtils.adaptLayout(rowLayout, true);

            textView = itemView.findViewById(R.id.text);
        }
    }
    /*
     * 功能：加载显示选项
     * */
    public final void loadDisplayOptions(){
        // Any stored value other than the string "true" turns the option off.
        if (prefs.contains("nameCheck")) {
            String nameCheck = prefs.getString("nameCheck", null);
            if (nameCheck.equals("true")) {
                nameVisible = true;
            } else {
                nameVisible = false;
            }
        } else {
            nameVisible = true;
        }
        if (prefs.contains("numCheck")) {
            String numCheck = prefs.getString("numCheck", null);
            if (numCheck.equals("true")) {
                numberVisible = true;
            } else {
                numberVisible = false;
            }
        }
        if (prefs.contains("codeNameCheck")) {
            String codeNameCheck = prefs.getString("codeNameCheck", null);
            if (codeNameCheck.equals("true")) {
                codeVisible = true;
            } else {
                codeVisible = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
