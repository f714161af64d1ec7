/*
 * Full-screen dialog that captures a handwritten signature on a bitmap-backed view and hands that
 * bitmap to a SignatureCallback when the user submits. The bitmap can start out holding a
 * signature decoded from supplied image bytes. The static PublicPara.bflag records whether a
 * signature exists: onCreate clears it, a stroke or a saved checked state sets it, and the clear
 * button resets it. Submit refuses to proceed while the flag is false. Otherwise it may ask for
 * confirmation, then calls the callback, dismisses the dialog and sends message 10 to the supplied
 * handler. A seek bar sets pen width, a checkbox toggles signed, and mode changes the title and
 * the submit path.
 */
package app.scoring;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmelix.webview.R;

import com.tormeza.model.PublicPara;
import com.velmelix.webview.GlobalSetting;

import java.util.Arrays;
import java.util.List;

public class SignatureDialog extends Dialog {

    public Context context;
    public SignatureCallback callback;
    public SignatureView signatureView;
    public Paint paint;
    /**
     * Base stroke width in pixels; the seek bar adds 0–20 to it.
     */
    public float penWidth = 15f;
    public WindowManager.LayoutParams lp;
    /**
     * Checkbox state; on submit it decides gs.setEnabled and whether the stored writeDialg value
     * is reset to "0".
     */
    public boolean signed = false;
    public ImageView checkBox;
    public TextView hintView,titleText;
    public FrameLayout container;
    public String name = "";
    public String number = "";
    public String score = "";
    public SharedPreferences prefs;
    /**
     * Set in onCreate from the numCheck and nameCheck preferences; each is true when its key is
     * absent.
     */
    public boolean numChecked, nameChecked;
    /**
     * Compared against "response", "请重新签名" and "editWrite"; the empty default takes none of those
     * branches.
     */
    public String mode = "";
    /**
     * When true, the app-store confirmation branch on submit is skipped and the signature is
     * submitted at once.
     */
    public Boolean forceSubmit = false;
    // raw touch position of the last ACTION_DOWN
    public int downX;
    public int downY;
    /**
     * Each overload fills only some fields; the rest keep their defaults: empty strings, null data
     * and handler, and forceSubmit false.
     */
    public SignatureDialog(Context context, SignatureCallback callback) {
        super(context, 2131821273);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Encoded image bytes; when non-null, setupCanvas decodes them and draws them stretched over
     * the whole drawing area.
     */
    public byte[] signatureData;

    public Handler handler;
    public float scale;
    public SignatureDialog(Context context, SignatureCallback callback,Handler handler) {
        super(context, 2131821273);
        this.context = context;
        this.callback = callback;
        this.handler = handler;
    }
    public SignatureDialog(Context context, SignatureCallback callback,Handler handler,Boolean forceSubmit) {
        super(context, 2131821273);
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.forceSubmit = forceSubmit;
    }
    public SignatureDialog(Context context, SignatureCallback callback,Handler handler,String name,String number,String score) {
        super(context, 2131821273);
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.name = name;
        this.number = number;
        this.score = score;

    }

    public SignatureDialog(Context context, SignatureCallback callback,Handler handler,String name,String number,String score,byte[] signatureData) {
        super(context, 2131821273);
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.name = name;
        this.number = number;
        this.score = score;
        this.signatureData = signatureData;
    }


    public SignatureDialog(Context context, SignatureCallback callback,Handler handler,byte[] signatureData) {
        super(context, 2131821273);
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.signatureData = signatureData;
    }
    public SignatureDialog(Context context, SignatureCallback callback,Handler handler,String mode) {
        super(context, 2131821273);
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.mode = mode;
    }
    public SignatureDialog(Context context, SignatureCallback callback,Handler handler,byte[] signatureData,String mode) {
        super(context, 2131821273);
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.mode = mode;
        this.signatureData = signatureData;
    }
    public SignatureDialog(Context context, SignatureCallback callback,Handler handler,byte[] signatureData,Boolean forceSubmit) {
        super(context, 2131821273);
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        this.signatureData = signatureData;
        this.forceSubmit = forceSubmit;
    }
   /**
    * Static and overwritten on every onCreate, so all dialogs see the width of the latest one.
    */
   public static int screenWidth;


    /**
     * Decodes the resource, then rescales it with filtering to exactly width by height pixels.
     */
    public BitmapDrawable loadScaledDrawable(Context context,int drawableId, int width, int height) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),drawableId);
        Bitmap scale = Bitmap.createScaledBitmap(bm, width, height, true);
        BitmapDrawable rtnDrawable = new BitmapDrawable(scale);
        // When the bitmap has no density, the display's density becomes its target.
        if (rtnDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            rtnDrawable.setTargetDensity(context.getResources().
                    getDisplayMetrics());
        }
        return rtnDrawable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        AppUtils.requestPermissions((Activity) context,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1000);
        GlobalSetting gs = (GlobalSetting) context.getApplicationContext();
        // Login info with an E_ID selects signature4; in every other case, including no login
        // info, signature is used.
        if(gs.getLoginInfo()!=null && gs.getLoginInfo().E_ID!=null){
            setContentView(R.layout.signature4);
        }else {
            setContentView(R.layout.signature);
        }

        // Reset so a new dialog starts unsigned until a stroke or a saved checked state marks it.
        PublicPara.bflag = false;
        /************ Seekbar start ****************/

        SeekBar bar = (SeekBar) findViewById(R.id.sbSeekBar);

        float density = getContext().getResources().getDisplayMetrics().density;

        Display display = ((WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        ViewUtils.getScreenSize(display, size);
        screenWidth = size.x;
        // Sizes are designed against a 1920-pixel width. Example: a 1080-pixel-wide screen gives
        // 0.5625, so the large-screen thumb is (int)(120*0.5625+0.5) = 68 px with 34 px padding.
        // Other screens get a 141 px thumb and 28 px padding.
        scale = screenWidth / 1920f;
        density = getContext().getResources().getDisplayMetrics().density;

        if(AppUtils.isLargeScreen(getContext())){
            bar.setThumb(loadScaledDrawable(context,R.drawable.iv_sk8, (int) (120 * scale + 0.5), (int) (120 * scale + 0.5)));
            bar.setPadding((int)(60*scale+0.5), 0, (int)(60*scale+0.5), 0);
        }
        else {
            bar.setThumb(loadScaledDrawable(context,R.drawable.iv_sk8, (int) (250 * scale + 0.5), (int) (250 * scale + 0.5)));
            bar.setPadding((int)(50*scale+0.5), 0, (int)(50*scale+0.5), 0);
        }

        // Progress 0–20 gives stroke widths of 15–35. paint is created by SignatureView further
        // down; the listener can only fire after that.
        bar.setMax(20);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies to strokes drawn from now on; clear keeps this width.
                paint.setStrokeWidth(penWidth + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        LinearLayout mlayout = (LinearLayout) findViewById(R.id.signatureLL);
        ViewUtils.adaptLayout(mlayout, true);
        ViewUtils.refreshScreen();

        lp = getWindow().getAttributes();
        // The dialog fills the screen and hides the status bar.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);

        // Runs only with login info and no E_ID, the case that loaded the signature layout holding
        // the name, number and score views.
        if(gs.getLoginInfo()!=null && gs.getLoginInfo().E_ID==null){
            TextView title = findViewById(R.id.title);
            if(!name.equals("")){
                TextView mName = findViewById(R.id.scoreUser);
                TextView mNumber = findViewById(R.id.scoreNumber);
                TextView mScore = findViewById(R.id.scoreScore);
                // Stored as the string "true"; any other stored string hides the view, and an
                // absent key shows it.
                if(prefs.contains("numCheck")){
                    String numChecked = prefs.getString("numCheck",null);
                    if(numChecked.equals("true")){
                        mNumber.setVisibility(View.VISIBLE);
                        this.numChecked = true;
                    }else {
                        mNumber.setVisibility(View.GONE);
                        this.numChecked = false;
                    }
                }else {
                    mNumber.setVisibility(View.VISIBLE);
                    this.numChecked = true;
                }


                if(prefs.contains("nameCheck")){
                    String nameChecked = prefs.getString("nameCheck",null);
                    if(nameChecked.equals("true")){
                        mName.setVisibility(View.VISIBLE);
                        this.nameChecked = true;
                    }else {
                        mName.setVisibility(View.GONE);
                        this.nameChecked = false;
                    }
                }else {
                    mName.setVisibility(View.VISIBLE);
                    this.nameChecked = true;
                }

                // With both shown, the number appears in parentheses after the name. With only the
                // number shown it has no parentheses. Otherwise only the name is filled in.
                if(this.nameChecked && this.numChecked){
                    mName.setText(name);
                    mNumber.setText("("+number+")");
                }else if(this.numChecked){
                    mNumber.setText(number);
                }else {
                    mName.setText(name);

                }
                // A score of "-1" blanks the title and leaves the score view unset.
                if (score.equals("-1"))
                    title.setText("");
                else
                    mScore.setText(score);
            }else {
                title.setText("签名提交成绩");
            }
        }



        // hintView and container must be assigned before the SignatureView below, because its
        // constructor runs setupCanvas, which uses both.
        hintView = (TextView) findViewById(R.id.writeHint);
        container = (FrameLayout) findViewById(R.id.g_draw_ll);
        signatureView = new SignatureView(context);


        container.addView(signatureView);

        signatureView.requestFocus();

        // Clearing shows the hint again but leaves signed and the checkbox unchanged.
        LinearLayout clear = (LinearLayout) findViewById(R.id.writeclear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintView.setVisibility(View.VISIBLE);
                signatureView.clear();
            }
        });
        LinearLayout checkLayout = (LinearLayout) findViewById(R.id.checkbox_ll);
        titleText = (TextView) findViewById(R.id.title);

        // Runs after the block above, so these modes replace any title set there.
        if (mode.equals("response")){
            titleText.setText("双签");
        }else if(mode.equals("请重新签名")){
            titleText.setText("请重新签名");
        }



        checkBox = (ImageView) findViewById(com.velmelix.webview.R.id.checkbox);

        // The checked state is restored only when existing signature data was passed in.
        if(signatureData!=null){
            String aString = prefs.getString("writeDialg","0");


            if(!aString.equals("0")){

                // Spaces are removed and the value is split on commas; only the first item counts.
                // Example: " 1, 5" becomes ["1","5"], so the box is checked.
                List<String> strings = Arrays.asList(aString.replace(" ","").split(","));
                String imageId = strings.get(0);
                if (imageId.equals("0")){

                    checkBox.setBackgroundResource(R.drawable.md_btn_selected);
                    signed = false;
                }else {

                    checkBox.setBackgroundResource(R.drawable.md_btn_dark_selected);
                    signed = true;
                    // Marks the existing signature as present, so submit passes without a new
                    // stroke.
                    PublicPara.bflag = true;
                }



            }
        }
        // Toggling changes only signed and the icon; PublicPara.bflag is not touched.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    if(signed){

                        checkBox.setBackgroundResource(R.drawable.md_btn_selected);

                        signed = false;
                    }else{

                        checkBox.setBackgroundResource(R.drawable.md_btn_dark_selected);

                        signed = true;
                    }

            }
        });

        // These modes hide the checkbox row, so signed keeps its initial value.
        if(mode.equals("editWrite") || mode.equals("请重新签名"))
            checkLayout.setVisibility(View.GONE);

        /**
         * 签名保存按钮监听
         */
        Button ok = (Button) findViewById(R.id.writeok);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // No stroke and no restored checked state: the submit is refused with a
                    // notice.
                    if (!PublicPara.bflag) {
                        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("提示")
                                .setMessage("请先签名再点击提交.")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    } else {
                        // With foregroundInit set, the user always confirms first, whatever the
                        // mode or signed state.
                        if(gs.foregroundInit){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setMessage("提交成绩后不可修改，是否确认提交？");
                            builder.setTitle("提示");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The callback receives the view's own bitmap object, as
                                    // exportBitmap returns the field; it is sent before the dialog
                                    // is dismissed and before the handler message.
                                    callback.onSignature(signatureView.exportBitmap());
                                    SignatureDialog.this.dismiss();
                                    Message ms = handler.obtainMessage();
                                    ms.what = 10;
                                    handler.sendMessage(ms);
                                }
                            });
                            // Declining closes both the confirmation and the signature dialog
                            // through cancel, so no callback or message is sent.
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SignatureDialog.this.cancel();
                                }
                            });
                            builder.create().show();
                        }else {

                            // Written with commit, which saves synchronously. A signed submit does
                            // not write writeDialg here.
                            if(!signed && !mode.equals("editWrite")){

                                prefs.edit().putString("writeDialg", "0").commit();

                            }


                            // Confirmation is asked only for app-store, E_Type "1", non-group
                            // logins that are not force submits; in every other case the signature
                            // goes straight to the callback.
                            if(gs.getLoginInfo()!=null && gs.getLoginInfo().IsAppStore !=null && gs.getLoginInfo().IsAppStore.equals("1")  && gs.getLoginInfo().E_Type.equals("1")&& gs.getLoginInfo().IsGroup.equals("0") && !forceSubmit){
                                if(signed){
                                    gs.setEnabled(true);
                                }else {
                                    gs.setEnabled(false);
                                }

                                // editWrite skips the confirmation and submits at once.
                                if(mode.equals("editWrite")){
                                    callback.onSignature(signatureView.exportBitmap());
                                    SignatureDialog.this.dismiss();
                                    Message ms = handler.obtainMessage();
                                    ms.what = 10;
                                    handler.sendMessage(ms);
                                }else {
                                    // The prompt shows how many entries gs.getRecordMaps() holds,
                                    // e.g. "3" for three entries.
                                    int itemCount =  gs.getRecordMaps().size();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                                    builder.setMessage("是否提交暂存的"+itemCount+"条成绩？");
                                    builder.setTitle("提示");
                                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            callback.onSignature(signatureView.exportBitmap());
                                            SignatureDialog.this.dismiss();
                                            Message ms = handler.obtainMessage();
                                            ms.what = 10;
                                            handler.sendMessage(ms);
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            SignatureDialog.this.cancel();
                                        }
                                    });
                                    builder.create().show();
                                }


                            }else {
                                // Same enabling rule as the branch above, followed by an immediate
                                // submit.
                                if(signed){
                                    gs.setEnabled(true);
                                }else {
                                    gs.setEnabled(false);
                                }

                                callback.onSignature(signatureView.exportBitmap());
                                SignatureDialog.this.dismiss();
                                Message ms = handler.obtainMessage();
                                ms.what = 10;
                                handler.sendMessage(ms);
                            }
                        }

                    }
                 } catch (Exception e) {
                    // Any exception thrown while submitting is only logged, and the dialog stays
                    // open.
                    e.printStackTrace();
                }
            }
        });

        // cancel ends the dialog without calling the callback or the handler.
        LinearLayout cancel = (LinearLayout) findViewById(R.id.writecancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignatureDialog.this.cancel();
            }
        });
    }


    /**
     * Inner view that draws into bitmap through canvas: finished strokes are stored in the bitmap,
     * and the stroke in progress lives in path until the finger lifts. It shares the outer paint
     * and the bflag and hint handling.
     */
    public class SignatureView extends View {

        public Path path;
        /**
         * Last touch point in view coordinates; each move draws from here.
         */
        public float lastX,lastY;
        public Bitmap bitmap;
        public Canvas canvas;

        public SignatureView(Context context) {
            super(context);
            setupCanvas();
        }
        /**
         * Draws the stored strokes first, then the live stroke over them.
         */
        @Override
        public void onDraw(android.graphics.Canvas canvas) {

            canvas.drawBitmap(bitmap, 0, 0, null);

            canvas.drawPath(path, paint);

        }


        /**
         * Grows the bitmap to cover the new size but never shrinks it, and copies old content to
         * the top-left. Example: an 800x600 bitmap resized for 1000x500 becomes 1000x600.
         * setupCanvas's deferred setup also assigns bitmap and canvas and replaces them when it
         * runs.
         */
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            int curW = bitmap != null ? bitmap.getWidth() : 0;
            int curH = bitmap != null ? bitmap.getHeight() : 0;
            if (curW >= w && curH >= h) {
                return;
            }

            if (curW < w)
                curW = w;
            if (curH < h)
                curH = h;

            Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
                    Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);
            if (bitmap != null) {
                newCanvas.drawBitmap(bitmap, 0, 0, null);
            }
            bitmap = newBitmap;
            canvas = newCanvas;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            float x = event.getX();
            float y = event.getY();

            // Only DOWN, MOVE and UP are handled; other actions still invalidate and return true.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                    downX =  (int) event.getRawX();
                    downY =  (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The control point is the path's current end, so each segment is a straight
                    // line to the new point.
                    path.quadTo(lastX, lastY, x, y);
                    lastX = x;
                    lastY = y;
                    Log.i("writeX", "" + (event.getRawX() - downX));
                    Log.i("writeY", "" + (event.getRawY() - downY));
                    // The signature counts once a move strays more than 1 raw pixel from the down
                    // point on either axis. Example: down at x 100 and a move at 101.5 gives 1.5,
                    // which is enough.
                    if (!PublicPara.bflag) {
                        if ((event.getRawX() - downX) > 1 ||
                                (event.getRawX() - downX) < -1) {
                            PublicPara.bflag = true;
                            hintView.setVisibility(View.GONE);
                        }
                        if ((event.getRawY() - downY) > 1 ||
                                (event.getRawY() - downY) < -1) {
                            PublicPara.bflag = true;
                            hintView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger commits the stroke to the bitmap and empties the path for
                    // the next one.
                    canvas.drawPath(path, paint);
                    path.reset();
                    break;
            }

            invalidate();
            // Consuming every event, DOWN included, keeps the following MOVE and UP events coming
            // to this view.
            return true;
        }

        /**
         * Creates the shared paint and path right away. The bitmap is made later, once the
         * container has a size. Exceptions are only logged.
         */
        public final void setupCanvas() {
            try {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(penWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                path = new Path();
                // With existing data, the hint is hidden at once and the bitmap is built on the
                // first global layout, when the container's measured size is known.
                if(signatureData!=null){

                    hintView.setVisibility(View.GONE);
                    ViewUtils.refreshScreen();
                    container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int width, height;
                            width = container.getMeasuredWidth();
                            height = container.getMeasuredHeight();
                            // This bitmap gets no white fill, so it shows only what the decoded
                            // image contains.
                            bitmap = Bitmap.createBitmap(width, height , Bitmap.Config.ARGB_8888);

                            canvas = new android.graphics.Canvas(bitmap);
                            paint.setAntiAlias(true);
                            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                            // The decoded image is stretched to the full width and height,
                            // whatever its own proportions.
                            Bitmap signatureBitmap = BitmapFactory.decodeByteArray(signatureData, 0, signatureData.length, null);
                            RectF dst = new RectF(0, 0, width, height);
                            canvas.drawBitmap(signatureBitmap, null, dst, null);
                            // Removing the listener makes this run only once; API 16 and below use
                            // the older method name.
                            if (Build.VERSION.SDK_INT <= 16) {
                                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                }else {
                    // Without data, the bitmap is created in a posted runnable from the
                    // container's measured size and filled with white.
                    ViewUtils.refreshScreen();
                    container.measure(0, 0);
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            bitmap = Bitmap.createBitmap(container.getMeasuredWidth(), container.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                            canvas = new android.graphics.Canvas(bitmap);
                            canvas.drawColor(Color.WHITE);
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the live bitmap itself, so later drawing changes what the receiver holds.
         */
        public Bitmap exportBitmap() {
            return bitmap;
        }

        /**
         * Marks the view unsigned again. When a canvas exists, it paints the whole bitmap white
         * and restores black for later strokes.
         */
        public void clear() {
            PublicPara.bflag = false;
            if (canvas != null) {
                paint.setColor(Color.WHITE);
                canvas.drawPaint(paint);
                paint.setColor(Color.BLACK);
                canvas.drawColor(Color.WHITE);
                invalidate();
            }
        }
    }

}
