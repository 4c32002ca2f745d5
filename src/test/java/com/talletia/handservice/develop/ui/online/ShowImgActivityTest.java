/*
 * Opens the picture viewer for a file path with the "userclick" flag set. It checks that the
 * button layout is GONE and that a tap on the image finishes the activity.
 */
package com.talletia.handservice.develop.ui.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.talletia.handservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The chat's picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class ShowImgActivityTest {

	/** A sent picture tapped in the chat opens alone, and a tap closes it (LabourChatTest previews one). */
	@Test
	public void viewerClosesOnATap() throws Exception {
		// The path is relative to the working directory and is made absolute before it goes in the
		// extra.
		File picture = new File("stubs/data/online/banner/banner_1.png").getAbsoluteFile();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImgActivity.class)
				.putExtra("path", picture.getPath()).putExtra("userclick", true);
		ShowImgActivity viewer = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
		// With "userclick" true, the button layout is hidden and only the picture is shown.
		assertEquals(View.GONE, viewer.findViewById(R.id.show_img_button_layout).getVisibility());
		viewer.findViewById(R.id.show_img_view).performClick();
		assertTrue(viewer.isFinishing());
	}
}
