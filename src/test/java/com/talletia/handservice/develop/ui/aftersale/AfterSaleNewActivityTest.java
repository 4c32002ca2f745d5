/*
 * Clicks each cell of the after-sale grid and checks what it starts: ServiceSiteActivity and
 * VASMainActivity as screens, the others as web addresses whose actionType names the repair
 * service and whose express link carries the device IMEI. Cell 5, the feedback cell, is left out
 * because it needs the account service and a retry delay. The More handler opens the hotline
 * screen.
 */
package com.talletia.handservice.develop.ui.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.vas.VASMainActivity;
import com.talletia.handservice.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The after-sale page, started by intent as the main screen's pager hosts it. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleNewActivityTest {

	@Test
	public void eachCellOpensItsService() {
		Device.setUp();
		AfterSaleNewActivity activity = Robolectric.buildActivity(AfterSaleNewActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.as_main_grid);
		// Seven cells, positions 0 to 6.
		assertEquals(7, grid.getAdapter().getCount());

		assertEquals(ServiceSiteActivity.class.getName(), click(activity, grid, 0).getComponent().getClassName());
		assertTrue(click(activity, grid, 1).getDataString().contains("&actionType=onlineRepair&"));
		assertTrue(click(activity, grid, 2).getDataString().contains("&actionType=repairQuery&"));
		String express = click(activity, grid, 3).getDataString();
		assertTrue(express, express.startsWith("http://rma.vendor.example/palmService.do?appId=PALM&actionType=expressRepair&"));
		// The express link carries the IMEI under the parameter IEMI, with the token parameter
		// last.
		assertTrue(express, express.endsWith("&IEMI=" + Device.IMEI + "&token="));
		assertEquals(VASMainActivity.class.getName(), click(activity, grid, 4).getComponent().getClassName());
		assertEquals("http://service.example/wx/qrparts.html", click(activity, grid, 6).getDataString());

		// The More handler is called directly with a null view.
		activity.onMoreClick(null);
		assertEquals(HotlineActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicks with position and id equal, then returns the next activity this activity started, or
	 * null if there is none.
	 */
	private static Intent click(AfterSaleNewActivity activity, GridView grid, int position) {
		grid.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}
}
