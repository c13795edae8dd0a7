package app.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class ResultReceiver implements Parcelable {
  final boolean local;
  final Handler handler;

  // guarded by this
  IResultReceiver receiver;

  class ResultRunnable implements Runnable {
    final int resultCode;
    final Bundle resultData;

    ResultRunnable(int resultCode, Bundle resultData) {
      this.resultCode = resultCode;
      this.resultData = resultData;
    }

    public void run() {
      onReceiveResult(resultCode, resultData);
    }
  }

  public static final Parcelable.Creator<ResultReceiver> CREATOR
      = new Parcelable.Creator<ResultReceiver>() {
    public ResultReceiver createFromParcel(Parcel in) {
      return new ResultReceiver(in);
    }

    public ResultReceiver[] newArray(int size) {
      return new ResultReceiver[size];
    }
  };

  protected void onReceiveResult(int resultCode, Bundle resultData) {
  }

  class ReceiverStub extends IResultReceiver.Stub {
    public void send(int resultCode, Bundle resultData) {
      if (handler != null) {
        handler.post(new ResultRunnable(resultCode, resultData));
      } else {
        onReceiveResult(resultCode, resultData);
      }
    }
  }

  public ResultReceiver(Handler handler) {
    local = true;
    this.handler = handler;
  }

  public void send(int resultCode, Bundle resultData) {
    if (local) {
      if (handler != null) {
        handler.post(new ResultRunnable(resultCode, resultData));
      } else {
        onReceiveResult(resultCode, resultData);
      }
      return;
    }

    if (receiver != null) {
      try {
        receiver.send(resultCode, resultData);
      } catch (RemoteException e) {
      }
    }
  }

  ResultReceiver(Parcel in) {
    local = false;
    handler = null;
    receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags) {
    synchronized (this) {
      if (receiver == null) {
        receiver = new ReceiverStub();
      }
      out.writeStrongBinder(receiver.asBinder());
    }
  }
}
