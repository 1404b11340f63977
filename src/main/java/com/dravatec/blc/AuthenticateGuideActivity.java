package com.dravatec.blc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shown when no serial is stored and the device is offline or the start came from a link; the
 * link opens the authentication page.
 */
public class AuthenticateGuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// From here on getIntent() returns null, so nothing in this activity can act on the
		// launching intent or its data again.
		setIntent(null);

		setContentView(R.layout.bf_authenticate_guide_layout);

		Button btnAuthenLink = (Button) findViewById(R.id.btnAuthenLink);

		Button btnCancel = (Button) findViewById(R.id.btnCancel);

		btnAuthenLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is read at each click, not when the screen opens.
				ActivateChecking act = new ActivateChecking(getApplicationContext());
				String linkAuthen = act.getLinkAuthen();
				Uri uri = Uri.parse(linkAuthen);
				// ACTION_VIEW lets the system choose the app that handles the link, such as a
				// browser for a web address.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes this screen and changes no setting.
				finish();
			}
		});
	}
}
