/*
 * Exercises the history content provider through ProviderCommon and the ContentResolver. The tests
 * check the paging and time cut-off of labour history and the null result for empty online
 * history. They also check the row URI returned by an insert and the strict projection check of
 * the detect-history table.
 */
package com.talletia.handservice.develop.ui.online.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HistoryProviderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Stores one labour row with identity 0. The same string goes in as both conversations and
	 * text, so either getter can be checked.
	 */
	private void store(String text, long time) {
		HistoryInfo info = new HistoryInfo();
		info.setIndentity(0);
		info.setConversations(text);
		info.setTime(time);
		info.setText(text);
		ProviderCommon.insertLabourHistoryInfo(context, info);
	}

	@Test
	public void historyPagesRunNewestFirstAndLeaveOutLaterRows() {
		// An empty online history gives null, not an empty list; the empty labour page further
		// down comes back as an empty list.
		assertNull(ProviderCommon.getOnlineHistoryInfos(context, 1, 1000));
		for (int i = 1; i <= 7; i++) {
			// Rows are timed 100 to 700 ms in steps of 100.
			store("message " + i, i * 100L);
		}
		// rows created at or after the start time (700) stay out; five a page
		ArrayList<HistoryInfo> first = ProviderCommon.getLabourHistoryInfos(context, 1, 700);
		// Of the rows before 700, the newest five come first: messages 6, 5, 4, 3 and 2.
		assertEquals(5, first.size());
		assertEquals("message 6", first.get(0).getText());
		assertEquals("message 2", first.get(4).getText());
		ArrayList<HistoryInfo> second = ProviderCommon.getLabourHistoryInfos(context, 2, 700);
		// Page two holds what is left, only message 1, and page three is empty.
		assertEquals(1, second.size());
		assertEquals("message 1", second.get(0).getConversations());
		assertTrue(ProviderCommon.getLabourHistoryInfos(context, 3, 700).isEmpty());
	}

	@Test
	public void insertsReturnRowUrisAndQueriesKeepToTheirColumns() {
		ContentResolver resolver = context.getContentResolver();
		android.content.ContentValues values = new android.content.ContentValues();
		values.put(ProviderConstant.TableInfo.COLUMN_SYSTEM_TIME, 5L);
		values.put(ProviderConstant.TableInfo.COLUMN_DATE, "2026-12-17");
		// The insert returns the table URI with the new row id appended; on an empty table that id
		// is 1.
		Uri row = resolver.insert(ProviderConstant.TableInfo.CONTENT_URI_DETECT_HISTORY, values);
		assertEquals(ProviderConstant.TableInfo.CONTENT_URI_DETECT_HISTORY + "/1", row.toString());
		// Querying the row URI returns just that row.
		try (android.database.Cursor c = resolver.query(row, null, null, null, null)) {
			assertEquals(1, c.getCount());
		}
		try {
			// Asking for the text column, which is not in the detect table's projection map, must
			// throw IllegalArgumentException.
			resolver.query(ProviderConstant.TableInfo.CONTENT_URI_DETECT_HISTORY,
					new String[] {ProviderConstant.TableInfo.COLUMN_TEXT}, null, null, null);
			throw new AssertionError("a column outside the detect table was served");
		} catch (IllegalArgumentException expected) {
			// the projection map is strict
		}
	}
}
