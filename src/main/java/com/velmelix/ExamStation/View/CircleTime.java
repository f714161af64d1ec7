/*
 * Draws a circular countdown dial: a ring of radial tick marks, a large center time and a smaller
 * status line under it. Dragging around the ring sets remainingMillis, where each full turn adds
 * totalMillis and the angle within a turn adds a proportional part. Releasing the finger either
 * stops the dial or starts a chain of one-second ticks on tickHandler, and each tick redraws the
 * ring from remainingMillis and counts alarmMillis down to zero. Under one minute a background
 * Timer asks uiHandler to redraw every 300 ms so the center text alternates color. The registered
 * CountDownListener hears about start, change and stop.
 */
package com.velmelix.ExamStation.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.scoring.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

import display.TextMeasure;

public class CircleTime extends View {

    /**
     * Center of the view in local pixels, set in onLayout and used by drawing and by angleOf.
     */
    public int centerX;
    public int centerY;
    public float radius;

    /**
     * Extra inset subtracted from the dial diameter and added to the tick start offset.
     */
    public int outerPadding=0;
    //刻度所在圆的边界
    public RectF arcBounds=null;
    public int bgColor;
    //刻度画笔
    public Paint progressPaint;
    public int progressColorRes;
    /**
     * Static, so raising it to 150 on a large screen affects every instance, and nothing sets it
     * back to 100.
     */
    public static int tickCount=100;
    public Paint tickPaint;
    public Paint textPaint;
    /**
     * Set by dragging, clamped on release to at most six turns, then increased by 1000 on each
     * tick.
     */
    public long remainingMillis=0;
    /**
     * The value shown in the center text, decreased by 1000 on each tick; reaching zero or below
     * ends the run.
     */
    public long alarmMillis=0;
    /**
     * Milliseconds represented by one full turn of the dial.
     */
    public long totalMillis=5*60*1000;
    public Resources resources;
    public boolean enabled=false;
    /**
     * 0 means idle, 1 means being adjusted by touch (set in onAngleTouched), and 2 means running.
     */
    public int state=0;
    /**
     * Carries the one-second tick runnables; clearing it with removeCallbacksAndMessages(null)
     * ends the chain.
     */
    public Handler tickHandler=new Handler();
    //每300毫秒触发重绘的定时器
    public Timer timer;
    /**
     * Bound to the looper of the thread that constructs the view, so the Timer thread can trigger
     * invalidate through it.
     */
    public Handler uiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //线程调用，直接重绘view
            invalidate();
            super.handleMessage(msg);
        }
    };
    public boolean running;
    public long endTime=0;
    //文字描述
    public String subtitle;
    //文字宽度
    public int textWidth=0;
    //转圈
    public long sweepCount=0;
    /**
     * Position within the current turn in degrees, clockwise from 12 o'clock; sweepCount holds the
     * completed turns and lastAngle the previous touch angle, used to detect a crossing of 12
     * o'clock.
     */
    public double angle;//旋转角度
    public  double lastAngle=0;

    public CountDownListener countDownListener;

    /**
     * onStop gets isOver true when a release leaves no time and false when alarmMillis runs out
     * during ticking.
     */
    public interface CountDownListener{
        void onStop(CircleTime timeView, long stopTime,boolean isOver);
        void onStart(CircleTime timeView, long starTime);
        void onChange(CircleTime timeView, long lastTime);
    }

    public CircleTime(Context context) {
        super(context);
        initPaints();
    }

    public CircleTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleTime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Called from every constructor; setWillNotDraw(false) is needed so onDraw runs, and sizes are
     * scaled by screen density.
     */
    public final void initPaints() {
        resources = this.getContext().getResources();
        float density = resources.getDisplayMetrics().density;
        setWillNotDraw(false);
        bgColor = Color.WHITE;
        progressColorRes = 2131034465;
        tickPaint=new Paint();
        tickPaint.setColor(bgColor);
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(density);
        textPaint=new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(18 * density);
        progressPaint = new Paint();
        progressPaint.setColor(progressColorRes);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(1*density);
        onRunStateChanged(false);
    }
    @Override
    public void onDraw(Canvas canvas) {
        //画刻度
        if (arcBounds == null) {
            initArcBounds();
        }
        tickPaint.setColor(bgColor);
        canvas.save();
        // Checked on every draw, so the tick count and spacing are settled before the loop below.
        if (AppUtils.isLargeScreen(getContext())){
            tickCount = 150;
        }
        // With 100 ticks each tick is 3.6 degrees apart, and with 150 ticks 2.4 degrees.
        float sweepAngle = 360f / tickCount;
        progressPaint.setColor(progressColorRes);
        progressPaint.setAlpha(255);
        float density = resources.getDisplayMetrics().density;
        for (int i = 0; i < tickCount; i++) {
            // Ticks past the current angle get the first color only while less than one turn is
            // set; for example, angle 90 with 100 ticks gives ticks 0 to 25 the second color and
            // 26 to 99 the first. Once sweepCount is 1 or more, every tick gets the second color,
            // and a non-positive remainingMillis gives every tick the first.
            if ((i * sweepAngle) > angle && sweepCount==0) {
                progressPaint.setColor(getResources().getColor(2131034465));
            } else {
                progressPaint.setColor(getResources().getColor(2131034244));
            }
            if (angle > 0 && i==1){
                progressPaint.setColor(getResources().getColor(2131034244));
            }
            if (remainingMillis<=0){
                progressPaint.setColor(getResources().getColor(2131034465));
            }
            // Each tick is an 18 dp vertical line near the top of the circle; rotating the canvas
            // by one step around the center before the next line spreads the ticks around the
            // ring.
            canvas.drawLine(centerX, (centerY - radius + outerPadding + 5 * density),
                    centerX, (centerY - radius + outerPadding + 5 * density + 18 * density), progressPaint);
            canvas.rotate(360f / tickCount, centerX, centerY); // 绕中心点旋转
        }
        canvas.restore();
        // 绘制中心点时间

        drawCenterText(canvas,alarmMillis,totalMillis);
    }//onDraw

    /**
     * The center is half of the view's own size, so it is relative to the view and not to its
     * parent.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 计算中心点坐标
        int width = getRight() - getLeft();
        int height = getBottom() - getTop();

        centerX = width / 2;
        centerY = height / 2;
        updateTrigValues();
    }

    //触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // isTouchEnabled always returns true here, so every event is handled below; returning true
        // also for ACTION_DOWN keeps the gesture's later events coming.
        if (!isTouchEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setPressed(true);
                if (!onAngleTouched(angleOf(event.getX(), event.getY()))) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                // Caps a release at six turns; with the default five-minute turn that is thirty
                // minutes.
                if(remainingMillis > totalMillis*6){
                    remainingMillis= (long) (6*totalMillis);
                    angle=0;
                    sweepCount=6;
                }
                if(sweepCount<0){
                    sweepCount=0;
                    angle=0;
                    lastAngle=0;
                }
                // state is non-zero only after an enabled drag or after setSystemTime, so a plain
                // tap on an idle dial starts nothing.
                if (state != 0 && enabled) {
                    //剩余时间为0-stop
                    if (remainingMillis < 1){
                        state = 0;
                        running = false;
                        angle = 0;
                        onRunStateChanged(false);

                        stopTicking();
                        endTime = remainingMillis + System.currentTimeMillis();
                        //回调
                        if(countDownListener!=null){
                            countDownListener.onStop(this,endTime,true);
                        }
                        invalidate();
                        return true;

                    }
                    else{//修改剩余时间后-start
                        // The pending callbacks are cleared before scheduling so that only one
                        // tick chain runs at a time.
                        state = 2;
                        endTime = remainingMillis + System.currentTimeMillis();
                        running = true;
                        onRunStateChanged(true);
                        if(countDownListener!=null){
                            countDownListener.onStart(this,endTime);
                        }
                        //开始运行
                        tickHandler.removeCallbacksAndMessages(null);
                        scheduleTick();

                    }
                }
                invalidate();
                setPressed(false);
                break;
        }
        return true;
    }
    /**
     * atan2 of the x offset and the upward y offset measures clockwise from 12 o'clock; the left
     * half comes out negative and gets 360 added, so up-left at 45 degrees gives -45 and then 315.
     * A point exactly left of center matches neither branch and returns -90.
     */
    public double angleOf(float regionX, float regionY) {
        double degr = Math.toDegrees(Math.atan2(regionX - centerX, centerY - regionY));
        if ((regionX < centerX && regionY > centerY) || (regionX < centerX && regionY < centerY)) {
            return (degr + 360);
        }
        return degr;
    }
    public boolean isTouchEnabled() {
        return true;
    }
    /**
     * Runs once, on the first draw, because onDraw calls it only while arcBounds is null; radius
     * comes from integer halving, so a 400 by 500 view with no padding gets radius 200 and bounds
     * from (0,50) to (400,450).
     */
    public final void initArcBounds() {
        int measuredHeight = getHeight();
        int measuredWidth = getWidth();
        int diameter = Math.min(measuredWidth, measuredHeight) - getPaddingLeft() - getPaddingRight() - (2 * outerPadding);
         radius = diameter / 2;
        float topMargin = (measuredHeight/2) - radius;
        float leftMargin = (measuredWidth / 2) - radius;
         arcBounds = new RectF();
        arcBounds.set(leftMargin, topMargin, leftMargin + diameter, topMargin + diameter);
    }//根据宽高，画圆弧图形大小

    /**
     * Hours are not wrapped, and the hours part is dropped when it is zero: 3,725,000 ms gives
     * "01:02:05" and 125,000 ms gives "02:05".
     */
    public final String formatTime(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);

        if(padTwoDigits(hours).equals("00")){
            return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }else {
            return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
    }

    /**
     * Pads only one-character results, so 7 becomes "07", while 12 and -5 are returned as they
     * are.
     */
    public final String padTwoDigits(int number) {
        if (("" + number).length() < 2) {
            return "0" + number;
        } else {
            return String.valueOf(number);
        }
    }
    public void setOnCountDownListener(CountDownListener listener)
    {
        this.countDownListener=listener;
    }
    //从系统时间恢复
    public void setSystemTime(long time){
        // angle and sweepCount are derived with the old totalMillis before it may be replaced
        // below; for example, 420,000 remaining and a 300,000 turn give sweepCount 1 and angle 504
        // % 360 = 144.
        sweepCount=remainingMillis/totalMillis;
        angle=(remainingMillis*360L/totalMillis)%360;//余种部分超过初始进行取余
        onRunStateChanged(true);
        running=true;
        // Only when not already running: the given time becomes both endTime and totalMillis, and
        // the tick chain is started.
        if (state != 2) {
            endTime = time;
            totalMillis = endTime;
            state = 2;
            scheduleTick();
        }
        lastAngle=angle;
        invalidate();
    }

    /**
     * Does not invalidate, so the new values appear on the next draw.
     */
    public void setCountDownData(String subTitle,Long remainingMillis,Long alarmMillis){
        this.subtitle=subTitle;

        this.remainingMillis=remainingMillis;
        this.alarmMillis=alarmMillis;
    }
    public boolean blinkOn = true; // 用于控制闪烁
    /**
     * onDraw passes alarmMillis and totalMillis here, so the text shows alarmMillis and the second
     * argument is not read; the text baseline sits on the center and the status line goes below
     * it.
     */
    public void drawCenterText(Canvas canvas,long remainingMillis,long alarmMillis){
        String timerText;

        textPaint.setTextSize(radius/3f);
        if (remainingMillis<=0){
            remainingMillis=0;
        }

        timerText = formatTime(remainingMillis);

        // Under one minute, whole seconds are shown with the 秒 suffix, so 45,500 ms becomes "45秒".
        if (remainingMillis!=0&&remainingMillis < 60 * 1000) {
            timerText = remainingMillis / 1000 +"秒";
            textWidth = TextMeasure.getTextWidth(textPaint, timerText);
        }else {
            textWidth = TextMeasure.getTextWidth(textPaint, timerText);
        }
        String status="";
        // In state 0 no color is set here, so the text keeps the previous color: white on the
        // first draw and black afterwards, because each draw ends by setting black.
        switch (state) {
            case 0: //未开始
                status = "";
                break;
            case 2: //已启动
                status = subtitle;
                textPaint.setColor(Color.BLACK);
                break;
            default: //调整中
                status = "3";
                textPaint.setColor(Color.BLACK);
                break;
        }
        // 根据剩余时间绘制文本
        if (textWidth == 0) {
            textWidth = TextMeasure.getTextWidth(textPaint, timerText);
        }
        if("00:00:00".equals(timerText)){

            textPaint.setColor(Color.BLACK);
        }
        // Flips blinkOn on each draw; with the 300 ms Timer redraws the text alternates red and
        // white.
        if (remainingMillis!=0&&remainingMillis<60*1000){
            if (blinkOn) {
                // 第一次显示时红色
                textPaint.setColor(Color.RED);
                blinkOn=false;
            } else {
                // 第二次显示时白色
                textPaint.setColor(Color.WHITE);
                blinkOn=true;
            }
        }

        canvas.drawText(timerText, 0,timerText.length(),
                centerX - textWidth/2,
                centerY , textPaint);
        //绘制并显示
        textPaint.setTextSize(radius/8);//副标题
        textPaint.setColor(Color.BLACK);
        int statusWidth = TextMeasure.getTextWidth(textPaint, status);
        int statusHeight = TextMeasure.getTextHeight(textPaint, status);
        canvas.drawText(status,0,status.length(),
                centerX - statusWidth/2 ,
                centerY + AppUtils.dpToPx(getContext(),6) + statusHeight, textPaint);
    }
    public final void onRunStateChanged(Boolean isRun)
    {

    }
    //负责计时器的更新
    public final void scheduleTick()  {
        // The check happens only when posting, so a stop clears any pending tick and the chain is
        // not renewed.
        if (running&&state!=0) {
            tickHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    remainingMillis += 1000;
                    alarmMillis -= 1000;
                    // At exactly 60,000 ms neither branch runs, and the invalidate below is
                    // skipped too.
                    if (alarmMillis < 60 * 1000 && timer == null) {
                        // 如果时间小于一分钟，创建一个定时器每300毫秒更新一次界面
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // 通过Handler发送消息到主线程更新界面
                                Message message = new Message();
                                message.what = 1;
                                uiHandler.sendMessage(message);
                            }
                        }, 0, 300); // 每隔300毫秒更新一次
                    } else if (alarmMillis > 60 * 1000 && timer != null) {
                        // 如果时间大于一分钟，停止定时器
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                    // Long arithmetic keeps the angle a whole number of degrees: 75,000 remaining
                    // and a 300,000 turn give 90.
                    angle= remainingMillis%totalMillis*360L/totalMillis; //环形显示处理
                    sweepCount= remainingMillis/totalMillis;
                    // After this stop the scheduleTick call below posts nothing, because running
                    // is false.
                    if (alarmMillis <= 0) {
                        angle = 0;
                        running = false;
                        onRunStateChanged(false);
                        state = 0;
                        tickHandler.removeCallbacksAndMessages(null);
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if(countDownListener!=null){
                            countDownListener.onStop(CircleTime.this,endTime,false);
                        }
                    }
                    // Above one minute each tick redraws here; below it the Timer drives redraws.
                    if (alarmMillis > 60 * 1000) {
                        invalidate();
                    }
                    scheduleTick();

                }
            }, 1000);
        }
    }//执行显示线程间隔1s走一次
    /**
     * Also cancels the Timer so its thread stops posting redraws.
     */
    public final void stopTicking() {
        running = false;
        remainingMillis = 0;
        tickHandler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * Ends the tick chain and the Timer so neither outlives the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopTicking();
        super.onDetachedFromWindow();
    }
    /**
     * A jump of more than 270 degrees between touches means the finger crossed 12 o'clock: from
     * near 0 to near 360 counts a turn back, and from near 360 to near 0 a turn forward.
     */
    public boolean onAngleTouched(double angle)
    {
        if(!enabled)
        {
            return true;
        }
        if(remainingMillis<=0)
        {
            lastAngle=0;
        }
        //触摸改变剩余时间
        state=1;// 标记为改变中
        if(lastAngle-angle<-270)
        {
            sweepCount--;
        }
        if(lastAngle-angle>270)
        {
            if (sweepCount<0){
                sweepCount=0;
            }
            sweepCount++;
        }
        //改变剩余时间长度
        remainingMillis=(long)((double)(sweepCount*360L+angle)*totalMillis/360);

        // The duration just computed is (sweepCount*360 + angle) * totalMillis / 360; one turn
        // plus 90 degrees with a 300,000 turn gives 375,000 ms. A negative result, such as one
        // turn back at 300 degrees, is reset to zero here.
        if(remainingMillis<=0)
        {
            this.angle=0;
            remainingMillis=0;
            lastAngle=0;
        }
        else
        {
            this.angle=angle;
            lastAngle=angle;

        }
        this.updateTrigValues();
        //改变时发出
        if(countDownListener!=null){
            // endTime is passed as last set by a start or a stop, since dragging does not change
            // it.
            countDownListener.onChange(this,endTime);
        }
        invalidate();
        return true;
    }
    public void updateTrigValues()
    {
      //坐标换算
        Math.sin(Math.toRadians(angle));
        Math.cos(Math.toRadians(angle));
    }

}
