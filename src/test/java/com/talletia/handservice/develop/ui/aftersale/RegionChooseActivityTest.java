/*
 * Exercises the region chooser on the shipped city database, with Zhejiang and Ningbo stored as
 * the current place before every test. One test reads the hot-city grid and the province list and
 * then picks the current city. Another types a search prefix and picks a result, and a third
 * presses back twice. Outcomes are read from the activity's shadow result code and from
 * MiscHelper, the same preferences setUp writes, so a stored choice shows up there.
 */
package com.talletia.handservice.develop.ui.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.ui.aftersale.function.MiscHelper;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegionChooseActivityTest {
	private Application app;
	private MiscHelper prefs;

	@Before
	public void setUp() {
		Device.setUp();
		app = RuntimeEnvironment.getApplication();
		prefs = new MiscHelper(app);
		// Every test starts from this place, which is why the hot-city grid below ends with
		// Ningbo.
		prefs.writeProvinceCity("Zhejiang", "Ningbo");
	}

	/**
	 * Copies each adapter position's item into a list, in adapter order, so the grid can be
	 * compared as plain values.
	 */
	private static List<Object> items(ListAdapter adapter) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	@Test
	public void hotCitiesAndTheCurrentOneAndPickingTheCurrentChangesNothing() {
		RegionChooseActivity activity = Robolectric.buildActivity(RegionChooseActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.as_citys_grid);
		List<Object> cities = items(grid.getAdapter());

		// the cities the database shows, then the current one, which it does not
		assertEquals(8, cities.size());
		assertTrue(cities.containsAll(Arrays.asList("Beijing", "Shanghai", "Guangzhou", "Shenzhen", "Hangzhou",
				"Nanjing", "Chengdu")));
		// Seven hot cities fill positions 0 to 6, and the stored city is appended as position 7.
		assertEquals("Ningbo", cities.get(7));
		// the current city's highlight does not stay on a cell reused for another city
		View reused = grid.getAdapter().getView(0, grid.getAdapter().getView(7, null, grid), grid);
		// The cell built for position 7, the highlighted current city, is handed back as the
		// convertView for position 0. A white text color left on it would mean the adapter does
		// not reset reused cells.
		assertNotEquals(app.getResources().getColor(R.color.white),
				((TextView) reused.findViewById(R.id.city_item)).getCurrentTextColor());
		// every province of the database, one group each
		assertEquals(6, ((ExpandableListView) activity.findViewById(R.id.list)).getExpandableListAdapter().getGroupCount());

		// Picking the city already stored ends the screen with RESULT_CANCELED and leaves the
		// stored city unchanged.
		grid.performItemClick(null, 7, 7);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertEquals("Ningbo", prefs.readCity(""));
	}

	@Test
	public void searchFindsTheCityAndTheChoiceIsStored() {
		RegionChooseActivity activity = Robolectric.buildActivity(RegionChooseActivity.class).setup().get();
		ExpandableListView list = activity.findViewById(R.id.list);
		((EditText) activity.findViewById(R.id.as_search_edittext)).setText("Su");

		assertEquals(View.GONE, activity.findViewById(R.id.as_hot_city_layout).getVisibility());
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.isGroupExpanded(0));
		// With "Su" typed, only the matching province is left as group 0, already expanded. Its
		// child 1 is a map whose NAME key holds the city.
		Map<?, ?> suzhou = (Map<?, ?>) list.getExpandableListAdapter().getChild(0, 1);
		assertEquals("Suzhou", suzhou.get("NAME"));

		// Called directly rather than through a click. A new pick finishes with result code 1 and
		// stores both the province and the city.
		activity.onChildClick(list, null, 0, 1, 1);
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertEquals("Jiangsu", prefs.readProvince(""));
		assertEquals("Suzhou", prefs.readCity(""));
	}

	@Test
	public void backClosesTheSearchFirstThenTheScreen() {
		RegionChooseActivity activity = Robolectric.buildActivity(RegionChooseActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.as_search_lyt).getVisibility());

		pressBack(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.as_search_lyt).getVisibility());
		assertFalse(activity.isFinishing());

		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends both the down and the up event of the back key, as a real key press would.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
