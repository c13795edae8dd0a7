package app.receiver;

import android.os.Bundle;

oneway interface IResultReceiver {
    void send(int resultCode, in Bundle resultData);
}
