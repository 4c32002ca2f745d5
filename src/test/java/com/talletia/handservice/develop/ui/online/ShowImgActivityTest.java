package com.talletia.handservice.develop.ui.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talletia.handservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShowImgActivityTest {

	@Test
	public void sendingAPreviewedPictureReturnsItAndASmallerCopy() throws Exception {
		File picture = new File("stubs/data/online/banner/banner_1.png").getAbsoluteFile();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImgActivity.class)
				.putExtra("path", picture.getPath());
		ShowImgActivity preview = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
		preview.findViewById(R.id.show_img_send_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		Intent result = shadowOf(preview).getResultIntent();
		assertEquals(picture.getPath(), result.getStringExtra("path"));
		File copy = new File(result.getStringExtra("compresspath"));
		assertTrue(copy.length() > 0);

		ShowImgActivity viewer = Robolectric.buildActivity(ShowImgActivity.class,
				new Intent(intent).putExtra("userclick", true)).setup().get();
		assertEquals(View.GONE, viewer.findViewById(R.id.show_img_button_layout).getVisibility());
		viewer.findViewById(R.id.show_img_view).performClick();
		assertTrue(viewer.isFinishing());
	}
}
