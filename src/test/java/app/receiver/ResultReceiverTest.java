/*
 * Checks that a ResultReceiver written to a Parcel and read back still delivers send() to the
 * original object's onReceiveResult. handOn makes that parcelled copy, and Recorder keeps the last
 * code and Bundle it was given. With a handler the call is posted to that handler's looper, and
 * without one it runs straight away inside send().
 */
package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest
{
  static class Recorder extends ResultReceiver
  {
    /**
     * Starts at -1 so a test can tell that no result has arrived yet.
     */
    int code = -1;
    Bundle data;

    Recorder(Handler handler)
    {
      super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
      code = resultCode;
      data = resultData;
    }
  }

  private static ResultReceiver handOn(ResultReceiver receiver)
  {
    Parcel parcel = Parcel.obtain();
    receiver.writeToParcel(parcel, 0);
    // The position is rewound to 0 so createFromParcel reads from the start of what writeToParcel
    // wrote.
    parcel.setDataPosition(0);
    ResultReceiver copy = ResultReceiver.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    return copy;
  }

  @Test
  public void resultReachesTheCreatorOnItsHandler()
  {
    Recorder receiver = new Recorder(new Handler(Looper.getMainLooper()));
    Bundle bundle = new Bundle();
    bundle.putString("song", "title");

    handOn(receiver).send(7, bundle);
    // The result is only posted to the main looper, so nothing has been recorded yet.
    assertEquals(-1, receiver.code);

    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(7, receiver.code);
    // The very same Bundle instance must reach the creator.
    assertSame(bundle, receiver.data);
  }

  @Test
  public void withoutHandlerTheResultArrivesAtOnce()
  {
    Recorder receiver = new Recorder(null);
    Bundle bundle = new Bundle();

    handOn(receiver).send(3, bundle);
    assertEquals(3, receiver.code);
    assertSame(bundle, receiver.data);
  }
}
