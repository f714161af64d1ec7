/*
 * Shows a dialog listing entries through NameNumAdapter. A long press asks for confirmation and
 * then removes the entry, and two tab views plus a close view report back through
 * ItemDialogListener. onCreate reads the user type, sizes the window from the screen and inflates
 * the layout, and only then calls setupViews, which binds the views, reads the name and number
 * flags from the "user_info" preferences and builds the adapter. Deletion and closing both go out
 * through onDismiss2: the removed position on delete, -1 on close.
 */
package app.scoring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.score.NameNumAdapter;

import com.velmelix.webview.GlobalSetting;

import java.util.HashMap;
import java.util.List;

public class ItemDeleteDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public Activity activity;
    public ImageView closeView;
    public TextView firstTab;
    public TextView secondTab;
    public SharedPreferences prefs;
    public WindowManager.LayoutParams params;
    /**
     * Static, so every instance shares these, and each onCreate overwrites them with the current
     * screen size.
     */
    public static int screenWidth, screenHeight;
    public ListView listView;
    public List<HashMap<String, Object>> items;
    /**
     * These choose which fields the delete prompt names; both default to true and are reloaded in
     * setupViews.
     */
    public Boolean nameChecked = Boolean.TRUE, numChecked = Boolean.TRUE;
    public NameNumAdapter adapter;
    public GlobalSetting globalSetting;
    /**
     * Stays -1 until onCreate replaces it; setupViews passes it to the adapter, so the adapter
     * must not be built before onCreate reads it.
     */
    public int userType=-1;
    /**
     * onDismiss2 gets the removed position after a confirmed delete, or -1 when the close view is
     * pressed; onTabClick gets 0 for the first tab and 1 for the second.
     */
    public interface ItemDialogListener{
        void onDismiss2(int index);
        void onTabClick(int i);
    }
    public ItemDialogListener listener;
    /**
     * Must run after setContentView, because every lookup here searches the dialog's content.
     */
    public final void setupViews(){
        closeView = findViewById(2131231036);
        closeView.setOnClickListener(this);
        firstTab=findViewById(2131231773);
        firstTab.setOnClickListener(this);
        secondTab=findViewById(2131231916);
        secondTab.setOnClickListener(this);
        // The flags are stored as strings: a missing key counts as true, and any stored text other
        // than "true" counts as false.
        if(prefs.contains("numCheck")){
            if(prefs.getString("numCheck",null).equals("true"))
                numChecked=true;
            else numChecked=false;
        }
        else numChecked=true;
        if(prefs.contains("nameCheck")){
            if(prefs.getString("nameCheck",null).equals("true"))
                nameChecked=true;
            else nameChecked=false;
        }
        else nameChecked=true;
        listView=findViewById(2131231352);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder= new AlertDialog.Builder(context,3);
                builder.setCancelable(false);
                // With both flags on, the prompt shows the name followed by the number in
                // parentheses, and with only the name flag it shows the name; every other case,
                // including both flags off, falls through to the number.
                if(nameChecked&&numChecked)
                    builder.setMessage("确定要删除"+adapter.getItems().get(position).get("name")
                            .toString()+"("+adapter.getItems().get(position).get("num").toString()+")考生？");
                else if(nameChecked)
                    builder.setMessage("确定要删除"+adapter.getItems().get(position).get("name")
                            .toString()+"考生？");
                else
                    builder.setMessage("确定要删除"+adapter.getItems().get(position).get("num")
                            .toString()+"考生？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is removed from the list returned by adapter.getItems() before
                        // the refresh, and the listener gets the same position afterwards, so that
                        // index is already gone when the caller sees it.
                        adapter.getItems().remove(position);
                        adapter.notifyDataSetChanged();
                        listener.onDismiss2(position);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        adapter=new NameNumAdapter(context,items,userType);
        listView.setAdapter(adapter);
    }
    /**
     * Relies on setupViews having created the adapter, so it only works after onCreate has run.
     */
    public void updateItems(List<HashMap<String,Object>> items){
        adapter.updateItems(items);
    }
    public ItemDeleteDialog(Context context, Activity activity,List<HashMap<String,Object>> items,ItemDialogListener listener) {
        super(context, 2131820546);
        this.context=context;
        this.activity=activity;
        this.items=items;
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // The cases match the ids looked up in setupViews for the close view and the two tabs.
        switch (v.getId()){
            case 2131231036:
                dismiss();
                // The close path reports -1 so the listener can tell a plain close from a
                // deletion.
                listener.onDismiss2(-1);
                cancel();
                break;
            case 2131231773:
                listener.onTabClick(0);
                break;
            case 2131231916:
                listener.onTabClick(1);
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalSetting = (GlobalSetting) (context.getApplicationContext());
        userType=Integer.valueOf(globalSetting.getTimeSwitchFlag());
        // The back key and touches outside the window do not close this dialog.
        setCancelable(false);
        // Window features must be requested before setContentView, which is why both calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        setContentView(2131427551);
        Display display = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = (float) dm.density;  //获取屏幕密度
        Display scr = ((WindowManager)activity.getSystemService(activity.WINDOW_SERVICE)).getDefaultDisplay();
        Point out = new Point();
        ViewUtils.getScreenSize(scr,out);
        screenWidth = out.x;
        screenHeight = out.y;
        float density2=activity.getResources().getDisplayMetrics().density;
        LinearLayout mpopContentView=(LinearLayout)findViewById(2131231782);
        ViewUtils.adaptLayout(mpopContentView, true);
        ViewUtils.refreshScreen();
        params=this.getWindow().getAttributes();
        // This sets the final size: the height is 60% of the screen height and the width is 1.5
        // times that. A 1080-pixel-high screen gives 648 by 972, which replaces the 0.8-of-width
        // value set earlier.
        params.height=(int)(screenHeight*0.6);
        params.width=(int)(params.height*1.5);;
        this.getWindow().setAttributes(params);
        // Runs last because it needs the inflated layout and the userType read above.
        setupViews();
    }
}
