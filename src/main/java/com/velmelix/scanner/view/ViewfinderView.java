/*
 * Draws the scan overlay on top of the camera preview: a tinted mask outside the framing rectangle
 * from CameraManager, and inside it either a result bitmap or an animated frame. The animated
 * frame has corner marks, a moving scan line, a prompt, and the candidate points passed in through
 * addPossibleResultPoint. Those points build up in one set between frames, and onDraw swaps that
 * set out on each pass. While no result bitmap is set, onDraw schedules its own redraw of the
 * framing area every 10 ms, which drives the animation.
 */
package com.velmelix.scanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.velmelix.webview.R;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

import camera.CameraManager;

public final class ViewfinderView extends View {

  /**
   * Static, so every instance shares it and each constructor overwrites it with the current
   * display density.
   */
  public static float density;
  
  /**
   * Length of each corner mark in pixels; at density 2.0 this is 40.
   */
  public int cornerLength;

  public int scanLineY;
  
  /**
   * The scan line is placed lazily because the framing rectangle is first known in onDraw.
   */
  public boolean scanLineInitialized = false;

  public Paint paint;
  /**
   * When non-null, onDraw draws this instead of the animation and stops scheduling redraws.
   */
  public Bitmap resultBitmap;
  public final int maskColor;
  public final int resultColor;
  public final int pointColor;
  /**
   * Points collected since the last frame; onDraw hands them to lastPossibleResults and starts a
   * fresh set.
   */
  public Collection<ResultPoint> collection;
  public Collection<ResultPoint> lastPossibleResults;
  
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    // 初始化参数
    density = context.getResources().getDisplayMetrics().density;
    cornerLength = (int) (20.0f * density);
    
    paint = new Paint();
    Resources resources = getResources();
    maskColor = resources.getColor(R.color.viewfinder_mask);
    resultColor = resources.getColor(R.color.result_view);
    pointColor = resources.getColor(R.color.possible_result_points);
    collection = new HashSet<>(5);
  }

  /**
   * 添加扫描点
   */
  public void addPossibleResultPoint(ResultPoint point) {
    collection.add(point);
  }

  /**
   * 清除扫描结果
   */
  public void clearResultBitmap() {
    resultBitmap = null;
    // A full redraw is needed to restart the animation, because onDraw schedules a redraw only
    // while no bitmap is shown.
    invalidate();
  }

  @SuppressLint("ResourceAsColor")
  @Override
  public void onDraw(Canvas canvas) {
    Rect canvasRect = CameraManager.get().getFramingRect();   // 扫码取景区域
    // With no framing rectangle nothing is drawn and no redraw is scheduled, so the animation
    // stays stopped until something else invalidates the view.
    if (canvasRect == null) {
      return;
    }
    if (!scanLineInitialized) {
      scanLineInitialized = true;
      scanLineY = canvasRect.top;
    }
    
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    
    // 根据是否有结果位图选择遮罩颜色，绘制取景框外的遮罩
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    // The mask is four strips around the frame: top full width, left and right between the frame's
    // top and bottom, and bottom full width.
    canvas.drawRect(0.0f, 0.0f, width, canvasRect.top, paint);
    canvas.drawRect(0.0f, canvasRect.top, canvasRect.left, canvasRect.bottom + 1, paint);
    canvas.drawRect(canvasRect.right + 1, canvasRect.top, width, canvasRect.bottom + 1, paint);
    canvas.drawRect(0.0f, canvasRect.bottom + 1, width, height, paint);
    
    if (resultBitmap != null) {
      // setColor also set the mask colour's alpha, so alpha is reset to fully opaque before the
      // bitmap is drawn.
      paint.setAlpha(255);
      canvas.drawBitmap(resultBitmap, canvasRect.left, canvasRect.top, paint);
    } else {
        
      // Each corner gets two bars, 10 px thick and cornerLength long, meeting at the corner.
      paint.setColor(Color.BLUE);
      canvas.drawRect(
          canvasRect.left, canvasRect.top, canvasRect.left + cornerLength, canvasRect.top + 10, paint);
      canvas.drawRect(
          canvasRect.left, canvasRect.top, canvasRect.left + 10, canvasRect.top + cornerLength, paint);
      canvas.drawRect( 
          canvasRect.right - cornerLength, canvasRect.top, canvasRect.right, canvasRect.top + 10, paint);
      canvas.drawRect(
          canvasRect.right - 10, canvasRect.top, canvasRect.right, canvasRect.top + cornerLength, paint);
      canvas.drawRect(
          canvasRect.left, canvasRect.bottom - 10, canvasRect.left + cornerLength, canvasRect.bottom, paint);
      canvas.drawRect(
          canvasRect.left, canvasRect.bottom - cornerLength, canvasRect.left + 10, canvasRect.bottom, paint);
      canvas.drawRect(
          canvasRect.right - cornerLength, canvasRect.bottom - 10, canvasRect.right, canvasRect.bottom, paint);
      canvas.drawRect(
          canvasRect.right - 10, canvasRect.bottom - cornerLength, canvasRect.right, canvasRect.bottom, paint);
      
      // Example with top 100 and bottom 400: the line is drawn at 105, 110 and on to 395; the next
      // step reaches 400, which resets it to 100.
      scanLineY += 5;     // 移动扫描线
      if (scanLineY >= canvasRect.bottom) {
        scanLineY = canvasRect.top;
      }
      // The line is 6 px tall and inset 5 px from each side of the frame.
      canvas.drawRect(
          canvasRect.left + 5, scanLineY - 3, canvasRect.right - 5, scanLineY + 3, paint);

      // 绘制提示字符串
      paint.setColor(Color.WHITE);
      paint.setTextSize(16.0f * density);
      // Alpha is set after setColor because setColor replaces the alpha.
      paint.setAlpha(0x40);
      paint.setTypeface(Typeface.create("System", Typeface.BOLD));
      String prompt = getResources().getString(R.string.scan_box_prompt);
      // The baseline sits 30 dp below the frame, scaled by density.
      canvas.drawText(prompt, canvasRect.left, (float) (canvasRect.bottom + 30.0f*density), paint);

      // 绘制取景框内识别到的可能结果点，上一轮的点以较小较淡的圆绘制
      Collection<ResultPoint> currentPossible = collection;
      Collection<ResultPoint> currentLast = lastPossibleResults;
      // With no new points, the faded set is dropped, so old points vanish one frame after input
      // stops.
      if (currentPossible.isEmpty()) {
        lastPossibleResults = null;
      } else {
        collection = new HashSet<>(5);
        lastPossibleResults = currentPossible;
        paint.setAlpha(255);
        paint.setColor(pointColor);
        for (ResultPoint point : currentPossible) {
          // Point coordinates are relative to the frame, so they are offset by its left and top.
          canvas.drawCircle(canvasRect.left + point.getX(),
              canvasRect.top + point.getY(), 6.0f, paint);
        }
      }
      if (currentLast != null) {
        paint.setAlpha(127);
        paint.setColor(pointColor);
        for (ResultPoint point : currentLast) {
      	  canvas.drawCircle(canvasRect.left + point.getX(),
                  canvasRect.top + point.getY(), 3.0f, paint);
        }
      }

      // 只刷新取景框的内容
      postInvalidateDelayed(10L,
          canvasRect.left, canvasRect.top, canvasRect.right, canvasRect.bottom);
    }
  }
}
