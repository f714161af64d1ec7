/*
 * Shows a centred dialog with an optional message and an animated spinner. showLoading builds it
 * from a theme and a layout, hides the message view for null or empty text, applies the cancel
 * settings and a light background dim, calls show and returns the instance so the caller can
 * dismiss it.
 */
package app.score;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelix.webview.R;

public class AnimatedMessageDialog extends Dialog {

	public AnimatedMessageDialog(Context context, int theme) {
		super(context, theme);
	}

	public static AnimatedMessageDialog showLoading(Context context,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		AnimatedMessageDialog dialog = new AnimatedMessageDialog(
			context, 2131820804);
		dialog.setTitle("");
		dialog.setContentView(2131427543);
		if (message == null || message.length() == 0)
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		else {
			TextView txt = (TextView) dialog.findViewById(R.id.message);
			txt.setText(message);
		}
		// 按返回键是否取消
		dialog.setCancelable(cancelable);
		// 监听返回键处理
		dialog.setOnCancelListener(cancelListener);
		// 设置居中
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// 设置背景层透明度
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The spinner starts here rather than at creation because a frame animation only runs once
		// its view is attached to a focused window. The image's background must be an
		// AnimationDrawable, or the cast fails.
		ImageView imageView = (ImageView) this.findViewById(2131231723);
		// 得到加载view的背景图
		AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
		// 开始播放动画
		spinner.start();
	}
}
