package app.score;

import android.view.View;
import android.widget.LinearLayout;

/**
 * 分数布局类
 * @ClassName ScoreRowHolder
 */
public class ScoreRowHolder {
	/**
	 * 上 父布局
	 */
	public LinearLayout topLayout;
	/**
	 * 下 父布局
	 */
	public LinearLayout bottomLayout;
	/**
	 * 分割线
	 */
	public View divider;
	

}
