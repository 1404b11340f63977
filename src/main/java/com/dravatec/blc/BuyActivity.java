/*
 * Shows a purchase screen with two buttons. One opens the buy link returned by
 * ActivateChecking.getLinkBuy through an ACTION_VIEW intent, and the other closes the screen.
 */
package com.dravatec.blc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class BuyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Clears the launching intent, so getIntent in this activity returns null from here on.
		setIntent(null);

		setContentView(R.layout.bf_buy_layout);
		
		Button btnHyperlink = (Button) findViewById(R.id.btnLink);
		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		
		btnHyperlink.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 ActivateChecking act = new ActivateChecking(getApplicationContext());
	        	 String linkBuy = act.getLinkBuy();
	             Uri uri = Uri.parse(linkBuy);
	             Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	             startActivity(intent);
	         }
	     });
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 finish();
	         }
	     });
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
