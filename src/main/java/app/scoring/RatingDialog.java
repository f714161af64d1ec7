/*
 * Builds a non-cancelable dialog whose layout is inflated in the constructor, so its setters can
 * be called straight after construction. The show methods switch between a warning layout and a
 * detail layout. The warning layout shows a title with either a partly red content line or a red
 * bracketed part, and the detail layout shows a plain message in the footer view. showScaled shows
 * the dialog and then resizes its window to half the display width.
 */
package app.scoring;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class RatingDialog extends Dialog {

    public Context context;
    public LinearLayout headerLayout;
    public TextView confirmButton;
    public TextView titleView;
    public TextView contentView;
    public TextView footerView;
    public TextView closeButton;
    public LinearLayout warningLayout, detailLayout;
    public TextView normalLayout;

    public void setConfirmListener(View.OnClickListener onClickListener) {
        // Attaches the listener to the view held in normalLayout, not to confirmButton.
        normalLayout.setOnClickListener(onClickListener);
    }

    public void showTitleAndContent(String highlightedTitle, String highlightedContent) {
        // 加载带标题、内容、间隔、足部的布局
        warningLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        titleView.setText(highlightedTitle);
        String content = highlightedContent;
        // 在指定位置添加高亮显示
        SpannableString highlightedSpan = new SpannableString(content);
        ForegroundColorSpan highlightedColor = new ForegroundColorSpan(Color.parseColor("#FF0000")); // 设置高亮颜色为红色
        // The red runs from index 2 up to, but not including, the first full-width comma, so a
        // comma at index 6 colours characters 2 to 5. The content must contain that comma at index
        // 2 or later; if the comma is missing, setSpan throws.
        int ee=content.indexOf("，");
        highlightedSpan.setSpan(highlightedColor, 2, ee, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(highlightedSpan);
    }

    public void showHighlighted(String highlightedTitle) {
        // 加载仅带标题和按钮的布局
        warningLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.GONE);
        String title = highlightedTitle;
        SpannableString highlightedTitleSpan = new SpannableString(title);
        ForegroundColorSpan highlightedTitleColor = new ForegroundColorSpan(Color.parseColor("#FF0000")); // 设置高亮颜色为红色
        // The span covers 【 through 】 inclusive, hence the +1: with 【 at 3 and 】 at 7 it colours
        // indices 3 to 7. Both brackets must be present, with 【 first.
        highlightedTitleSpan.setSpan(highlightedTitleColor, title.indexOf("【"), title.indexOf("】") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(highlightedTitleSpan);
        // Hides the content view, so the title is the only text this method sets.
        contentView.setVisibility(View.GONE);
        return;
    }


    public RatingDialog(@NonNull Context context) {
        super(context, 2131821273);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        // 使用LayoutInflater加载布局
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the views can be found and set before setContentView
        // attaches them.
        View view = inflater.inflate(2131427535, null);

        headerLayout = (LinearLayout) view.findViewById(2131231343);
        ViewUtils.adaptLayout(headerLayout, true);

        confirmButton = (TextView) view.findViewById(2131231563);
        titleView = (TextView) view.findViewById(2131231379);
        contentView = (TextView) view.findViewById(2131231380);
        footerView = (TextView) view.findViewById(2131231381);
        closeButton = (TextView) view.findViewById(2131231382);

        warningLayout = (LinearLayout) view.findViewById(2131231163);
        detailLayout = (LinearLayout) view.findViewById(2131231904);
        normalLayout = (TextView) view.findViewById(2131231035);

        // The back key and outside touches do not close the dialog; closing goes through the
        // listeners the caller sets.
        setCancelable(false);
        setContentView(view);
    }


    // 设置关闭按钮的点击事件
    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void showMessage(String content) {
        // The reverse of the two warning methods: the warning layout is hidden and the text goes
        // into the footer view.
        warningLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        footerView.setText(content);
    }

    // 设置文本内容
    public void setHeaderText(String text) {
        confirmButton.setText(text);
    }

    public void showScaled(Context context) {
        RatingDialog dialog = this;
        // Sizing is applied after show: the width is half the display width and the height is half
        // of that, so a display 1920 pixels wide gives 960 by 480. The display comes from the
        // context argument, not the stored field.
        dialog.show();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
        p.width = (int) (display.getWidth() * 0.5); // 宽度设置为屏幕的0.5
        p.height = (int) (p.width * 0.5); // 高度设置为宽度的0.5
        dialog.getWindow().setAttributes(p);     //设置生效
    }
}
