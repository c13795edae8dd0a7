/*
 * Checks two custom views under Robolectric: AspectRatioVideoView fits a video size into the
 * offered bounds while keeping its ratio, and MarqueeView strips markup, stays visible while
 * scrolling, then hides and clears its text after a single pass.
 */
package zone.ts.KTVS;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest
{
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * AT_MOST lets the view choose a size smaller than the bounds.
   */
  private static void measure(View view, int width, int height)
  {
    view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
  }

  @Test
  public void videoViewKeepsTheVideosAspectRatio()
  {
    AspectRatioVideoView view = new AspectRatioVideoView(context, null);

    view.setVideoSize(1600, 900);
    measure(view, 400, 400);
    assertEquals(400, view.getMeasuredWidth());
    // 1600x900 in 400x400: width limits, so height is 400 * 900 / 1600 = 225.
    assertEquals(225, view.getMeasuredHeight());

    view.setVideoSize(900, 1600);
    measure(view, 400, 400);
    // Portrait 900x1600: height limits, so width is 400 * 900 / 1600 = 225.
    assertEquals(225, view.getMeasuredWidth());
    assertEquals(400, view.getMeasuredHeight());
  }

  @Test
  public void marqueeScrollsOnceAndHides()
  {
    MarqueeView marquee = new MarqueeView(context, null);
    // The marquee's first child is a ScrollView holding the TextView.
    TextView text = (TextView) ((ScrollView) marquee.getChildAt(0)).getChildAt(0);
    marquee.setWidth(300);
    marquee.setRepeatCount(0);
    marquee.setText("<b>News</b> of the day");
    assertEquals("News of the day", text.getText().toString());

    marquee.start();
    assertEquals(View.VISIBLE, marquee.getVisibility());

    // Advances the looper clock a full minute, which must be enough for the single pass to finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    assertEquals(View.GONE, marquee.getVisibility());
    assertEquals("", text.getText().toString());
  }
}
