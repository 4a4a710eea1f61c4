package com.valnovia.netgps;

import android.os.Bundle;

// The UI's callback: the service sends each event as a Bundle.
interface IRemoteServiceEvents {
    void onData(in Bundle data);
}
