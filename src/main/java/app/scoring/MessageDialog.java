/*
 * Shows a message dialog in one of two forms chosen by type: "1" shows the simple layout, and any
 * other value shows the detail layout with detailText. onCreate requests window features, inflates
 * the layout and sizes the window by orientation. It then calls initViews, which fills the views
 * and wires the close and confirm buttons, both of which only close the dialog. The first
 * constructor fills only detailText and type; the second fills the title, content, footer and
 * image path.
 */
package app.scoring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelix.webview.GlobalSetting;

public class MessageDialog extends Dialog {
    /**
     * Static, so all instances share these, and each onCreate overwrites them.
     */
    public static int screenWidth, screenHeight;

    public String title;//消息标题

    public String content;//消息内容

    public String footer;//消息报告人

    public String imagePath;//图片地址

    /**
     * Must not be null, because initViews calls equals on it.
     */
    public String type;//类型 1，只显示信息
    public String detailText;//新消息内容
    public WindowManager.LayoutParams params;

    public TextView titleView;

    public TextView contentView;

    public TextView footerView;
    public TextView detailTextView;

    public ImageView imageView;

    public TextView closeView;

    public TextView confirmView;

    public Context context;
    public Activity activity;
    public LinearLayout detailLayout, simpleLayout;

    /**
     * Leaves title, content, footer and imagePath null, so initViews passes null text to those
     * views and skips the image.
     */
    public MessageDialog(Context context, Activity activity, String detailText, String type) {
        super(context, 2131820546);
        this.context = context;
        this.activity=activity;
        this.detailText = detailText;
        this.type = type;
    }

    public MessageDialog(Context context,  Activity activity, String title, String content, String footer, String imagePath, String type) {
        super(context, 2131820546);
        this.context = context;
        this.activity=activity;
        this.title = title;
        this.content = content;
        this.footer = footer;
        this.imagePath = imagePath;
        this.type = type;


    }

    public final void initViews() {
        titleView = (TextView) findViewById(2131231426);
        contentView = (TextView) findViewById(2131231486);
        footerView = (TextView) findViewById(2131231705);
        imageView = (ImageView) findViewById(2131230939);
        titleView.setText(title);
        contentView.setText(content);
        footerView.setText(footer);
        // A null or empty path skips decoding and leaves the image view as the layout defines it.
        // Otherwise the file is decoded at full size on the calling thread and cropped to fill the
        // view.
        if(imagePath!=null&&!imagePath.equals(""))
        {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        closeView = (TextView) findViewById(2131231160);
        confirmView = (TextView) findViewById(2131231161);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
                MessageDialog.this.cancel();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
                MessageDialog.this.cancel();
            }
        });
        detailLayout=findViewById(2131231138);
        simpleLayout=findViewById(2131231619);
        detailTextView=findViewById(2131231139);
        // Exactly one of the two layouts is left visible, and detailText is written only in the
        // detail branch.
        if (type.equals("1")) {
            simpleLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
        } else {
            simpleLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            detailTextView.setText(detailText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        // Touches outside the window do not close the dialog. Cancelable is left at its default,
        // so the back key can still dismiss it.
        setCanceledOnTouchOutside(false);

        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        GlobalSetting appState = (GlobalSetting)(context.getApplicationContext()) ;
        setContentView(2131427564);
        Display display = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        float density = (float) dm.density;  //获取屏幕密度
        Display scr = ((WindowManager)getContext().getSystemService(getContext().WINDOW_SERVICE)).getDefaultDisplay();
        Point out = new Point();
        ViewUtils.getScreenSize(scr, out);
        screenWidth = out.x;
        screenHeight = out.y;
        float density2 = getContext().getResources().getDisplayMetrics().density;
        LinearLayout mpopContentView = findViewById(2131231343);
        ViewUtils.adaptLayout(mpopContentView, true);
        ViewUtils.refreshScreen();
        params = this.getWindow().getAttributes();  // 获取对话框当前的参数值
        // 设置横竖屏弹出框
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = (int) (screenHeight * 0.8);
            params.width = (int) (params.height * 1.65);
        }
        else {
            params.width = (int) (screenWidth * 0.8);
            params.height = (int) (params.width / 1.65);
        }
        this.getWindow().setAttributes(params);
        // Runs after setContentView and the sizing, because every lookup reads the inflated
        // layout.
        initViews();
    }
}
