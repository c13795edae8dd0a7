package zone.ts.KTVS;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MarqueeView extends LinearLayout
{
  private Animation animation = null;
  String text = "";
  private Paint paint;
  private boolean stopped = false;
  private int textWidth;
  public int repeatCount = 1;
  public int width = 0;
  private TextView textView;

  private ScrollView scrollView;

  public MarqueeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initPaint(context);
  }

  private void adjustScrollWidth(ScrollView scrollView)
  {
    ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
    layoutParams.width = textWidth + width;
    scrollView.setLayoutParams(layoutParams);
  }

  private void adjustTextWidth(TextView textView)
  {
    ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
    layoutParams.width = textWidth + width;
    textView.setLayoutParams(layoutParams);
  }

  private void initPaint(Context context)
  {
    initViews(context);

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStrokeWidth(1);
    paint.setStrokeCap(Paint.Cap.ROUND);
  }

  private void initViews(Context context)
  {
    this.setOrientation(LinearLayout.VERTICAL);

    LayoutParams lp = new LayoutParams(
        LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT,
        3.0f);
    this.setLayoutParams(lp);

    this.setPadding(0, 0, 0, 0);

    LayoutParams lpScrollView = new LayoutParams(
        LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT);
    lpScrollView.gravity = Gravity.CENTER_VERTICAL;

    scrollView = new ScrollView(context);
    textView = new TextView(context);
    textView.setSingleLine(true);
    textView.setTextColor(Color.WHITE);
    textView.setGravity(Gravity.CENTER_VERTICAL);
    scrollView.addView(textView, new FrameLayout.LayoutParams(3000, ViewGroup.LayoutParams.WRAP_CONTENT));

    addView(scrollView, lpScrollView);
  }

  private void updateTextWidth()
  {
    paint.setTextSize(textView.getTextSize());
    paint.setTypeface(textView.getTypeface());
    textWidth = (int)paint.measureText(textView.getText().toString());

    createAnimation();
  }

  private void createAnimation()
  {
    int duration = (textWidth + width)*8;
    animation = new TranslateAnimation(width, -textWidth, 0, 0);
    animation.setDuration(duration);
    animation.setRepeatCount(repeatCount);
    animation.setInterpolator(new LinearInterpolator());
    animation.setFillAfter(true);
    animation.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation animation)
      {
        if (stopped)
        {
          return;
        }

        stop();
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationStart(Animation animation)
      {
        adjustScrollWidth(scrollView);
        adjustTextWidth(textView);
      }
    });
  }

  public void stop()
  {
    stopped = true;
    textView.clearAnimation();
    animation.reset();

    textView.setText("");

    scrollView.removeView(textView);
    scrollView.addView(textView);

    setVisibility(GONE);
  }

  public void start()
  {
    if (width == 0)
    {
      width = getMeasuredWidth();
    }

    updateTextWidth();
    textView.startAnimation(animation);

    setVisibility(VISIBLE);

    stopped = false;
  }

  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    if (width == 0)
    {
      width = getMeasuredWidth();
    }

    updateTextWidth();
  }

  public void setOnClickListener(OnClickListener l)
  {
    super.setOnClickListener(l);
    textView.setOnClickListener(l);
  }

  public void setRepeatCount(int count)
  {
    repeatCount = count;
  }

  public void setText(String text)
  {
    this.text = text;
    textView.setText(Html.fromHtml(text));
  }

  public void setTextSize(float size)
  {
    textView.setTextSize(size);
  }

  public void setWidth(int width)
  {
    this.width = width;
  }
}
