/* Stand-in for CaptureActivity of the libzxing QR scanner (com.xys.libzxing), which is not served and
 * needs a camera: it finishes at once with RESULT_CANCELED, i.e. no code was scanned. */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
