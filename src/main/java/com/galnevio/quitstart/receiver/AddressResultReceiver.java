/*
 * Receives geocoding results through a ResultReceiver and forwards successful ones as a Message to
 * a Handler.Callback. Before forwarding, it tags the result Bundle with a type string that tells
 * reverse geocoding apart from forward geocoding. Failures are only logged. Results arrive on the
 * Handler given to the constructor.
 */
package com.galnevio.quitstart.receiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;

public class AddressResultReceiver extends ResultReceiver {
    public static final String TAG = AddressResultReceiver.class.getSimpleName();

    private Handler.Callback mCallback;
    private Context mContext;

    public AddressResultReceiver(Handler handler, Handler.Callback callback, Context c) {
        super(handler);
        mCallback = callback;
        mContext = c;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // 2 = failure, 1 = reverse geocode success, anything else = geocode success
        if (mCallback == null || resultCode == 2) {
            // Error text is logged only when a Context was supplied; the Context is not used in
            // any other way.
            if (mContext != null) {
                String errorMessage = resultData.getString("com.galnevio.quitguide2.service.RESULT_ERROR_KEY");
                Log.e(TAG, errorMessage);
            }
        } else {
            // For example, resultCode 1 tags the received Bundle as REVERSE_GEOCODE, while 0 or 3
            // tags it as GEOCODE.
            Message m = new Message();
            if (resultCode == 1) {
                resultData.putString("com.galnevio.quitguide2.service.TYPE", "com.galnevio.quitguide2.service.REVERSE_GEOCODE");
                m.setData(resultData);
            } else {
                resultData.putString("com.galnevio.quitguide2.service.TYPE", "com.galnevio.quitguide2.service.GEOCODE");
                m.setData(resultData);
            }

            mCallback.handleMessage(m);
        }
    }
}
