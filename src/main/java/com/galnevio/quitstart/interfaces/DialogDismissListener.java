/*
 * Callback that receives a result Bundle when a dialog closes.
 */
package com.galnevio.quitstart.interfaces;

import android.os.Bundle;

public interface DialogDismissListener {
    void onDialogDismissed(Bundle bundle);
}
