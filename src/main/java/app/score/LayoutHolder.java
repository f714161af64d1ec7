package app.score;

import android.widget.LinearLayout;

/**
 * 用于修改布局的类
 * @ClassName LayoutHolder
 */
public class LayoutHolder {
	
	/**
	 * 需要修改的布局
	 */
	public LinearLayout rowLayout;

}
