/*
 * Stand-in for the support library's NotificationCompat: Maven Central has no support-v4 with
 * build(). Only the Builder members LayerService calls, handed on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setContent(RemoteViews views) {
			mBuilder.setContent(views);
			return this;
		}

		public Builder setOngoing(boolean ongoing) {
			mBuilder.setOngoing(ongoing);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}
}
