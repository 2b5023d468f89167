/*
 * A translucent, portrait-only overlay that picks one of two layouts by whether the "st" intent
 * extra is set. On close it stores a preference flag for the layout it showed, then finishes
 * without an exit animation.
 */
package com.calmeto.mops.ui.activitys;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.calmeto.mops.R;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.Utils;

public class DipActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // The window feature and attributes are set before super.onCreate and setContentView,
		 // since a window feature must be requested before content is added. Alpha 0.85 makes the
		 // overlay partly see-through, and dimAmount 0 means FLAG_DIM_BEHIND darkens nothing
		 // behind it.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 WindowManager.LayoutParams lp = getWindow().getAttributes();
	     lp.dimAmount = 0f;
         lp.alpha = 0.85f;
         getWindow().setAttributes(lp);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		
		if(!Utils.isNull(getIntent().getStringExtra("st"))){
		 setContentView(R.layout.my_dip2);
		}else{
		 setContentView(R.layout.my_dip);
		}
		findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeats the "st" test from onCreate so the stored flag matches the layout shown:
				// "dip" for my_dip2, "fldip" for my_dip.
				if(!Utils.isNull(getIntent().getStringExtra("st"))){
				   SharedPreferencesUtil.putString(DipActivity.this, "dip", "dip");
				}else{
				   SharedPreferencesUtil.putString(DipActivity.this, "fldip", "fldip");
				}
				finish();
				// Passing 0 for both animations removes the closing transition.
				overridePendingTransition(0, 0);
			}
		});
	}
}
