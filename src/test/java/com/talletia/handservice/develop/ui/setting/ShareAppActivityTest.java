/*
 * Tests the share grid. A messaging app is registered through ShadowPackageManager with an
 * activity that accepts ACTION_SEND of plain text. The test then checks that the grid lists
 * exactly the QR-code entry plus that sender, and that each entry starts its own activity.
 */
package com.talletia.handservice.develop.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareAppActivityTest {
	@Before
	public void setUp() {
		Device.setUp();
	}

	/**
	 * Installs a package under pkg with a Compose activity and gives that activity an intent
	 * filter for ACTION_SEND, the DEFAULT category and text/plain.
	 */
	private static void installSender(String pkg) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ShadowPackageManager spm = shadowOf(pm);
		ComponentName cn = new ComponentName(pkg, pkg + ".Compose");
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The label is what the package manager reports as the app's name.
		info.applicationInfo.nonLocalizedLabel = "Messaging";
		spm.installPackage(info);
		spm.addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// The checked MalformedMimeTypeException cannot arise for this fixed literal, so it is
			// rethrown as an AssertionError rather than declared.
			throw new AssertionError(e);
		}
		spm.addIntentFilterForActivity(cn, filter);
	}

	/** The grid offers the QR code and the channels the device has; each opens its sender. */
	@Test
	public void sharesByQrCodeAndTheMessagingApp() {
		installSender("com.android.mms");
		ShareAppActivity activity = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridview);
		// Two items: the QR-code entry, then the one sender installed above.
		assertEquals(2, grid.getAdapter().getCount());
		TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.detect_item);
		assertEquals(activity.getString(R.string.share_qrcode), first.getText().toString());

		// The arguments are view, position and id; no view is needed to trigger the grid's click
		// listener.
		grid.performItemClick(null, 0, 0);
		assertEquals(QRCodeDownloadActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		grid.performItemClick(null, 1, 1);
		// The messaging entry starts an ACTION_VIEW intent to "smsto:" with the share text in the
		// sms_body extra.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertEquals(activity.getString(R.string.share_info), sms.getStringExtra("sms_body"));
	}
}
