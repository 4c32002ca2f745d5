/*
 * Tests UserSignupActivity against UserRoutes: requesting an SMS code, receiving it, and signing
 * up. smsReceived builds the broadcast a phone delivers for an incoming text. This lets the
 * activity's SMS receiver take the code from the message that the user routes recorded for the
 * number. The second test covers an already registered number, a missing code, and a code that the
 * server refuses.
 */
package com.talletia.handservice.develop.ui.user;

import static com.talletia.handservice.host.Device.waitFor;
import static com.talletia.handservice.develop.ui.user.UserLoginActivityTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talletia.handservice.R;
import com.talletia.handservice.develop.util.Preferences;
import com.talletia.handservice.host.Device;
import com.talletia.stubserver.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSignupActivityTest {
	private static final String PHONE = "13612345678";

	@Before
	public void setUp() {
		Device.setUp();
		UserRoutes.reset();
		ShadowToast.reset();
	}

	/** An incoming SMS as the system broadcasts it: one GSM SMS-DELIVER PDU, UCS-2 text. */
	static Intent smsReceived(String from, String text) {
		// Bytes are written in PDU order: SMSC length, first octet, sender digit count, address
		// type, packed digits, protocol id, coding scheme, time stamp, body length, body.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes; "10690000" writes 8 here and is then packed
		// into 4 bytes.
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits are packed two to a byte, so an odd-length number is padded with F; "12345"
		// becomes "12345F".
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each byte holds the second digit of its pair in the high nibble and the first digit
			// in the low nibble, so the pair "10" is written as 0x01.
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0x00); // PID
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x23}); // time stamp
		// UTF-16BE gives two bytes per character here. write keeps only the low eight bits of the
		// length, so the body must stay within 255 bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		// The "pdus" array and the "3gpp" format are the extras carried by the platform's
		// SMS-received broadcast.
		return new Intent(UserSignupActivity.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
	}

	@Test
	public void codeFromTheSmsSignsUp() throws Exception {
		UserSignupActivity activity = Robolectric.buildActivity(UserSignupActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText(PHONE);
		activity.findViewById(R.id.get_sms_code).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(string(R.string.user_get_smscode_success), ShadowToast.getTextOfLatestToast());
		// The button is asserted to be clickable again right after the code is sent.
		assertTrue(activity.findViewById(R.id.get_sms_code).isClickable());

		// The routes keep every text sent to a number; this flow must have produced exactly one.
		List<String> sms = UserRoutes.smsTo(PHONE);
		assertEquals(1, sms.size());
		RuntimeEnvironment.getApplication().sendBroadcast(smsReceived("10690000", sms.get(0)));
		// The code field reaching 6 characters shows that the receiver filled it from the
		// broadcast; the next line checks that those characters occur in the sent text.
		waitFor(() -> ((EditText) activity.findViewById(R.id.sms_code)).length() == 6);
		assertTrue(sms.get(0).contains(((EditText) activity.findViewById(R.id.sms_code)).getText()));

		activity.findViewById(R.id.signup).performClick();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(string(R.string.user_signup_success), ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, new Preferences(activity).getUsername());
		// A password stored for the new number shows that the account was created on the server.
		assertNotNull(UserRoutes.password(PHONE));
	}

	@Test
	public void registeredNumberAndWrongCodeAreRefused() throws Exception {
		UserSignupActivity activity = Robolectric.buildActivity(UserSignupActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText("13800138000");
		activity.findViewById(R.id.get_sms_code).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// 13800138000 already has an account in the user routes, so the code request is refused.
		assertEquals(string(R.string.user_username_has_signed), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.username)).setText(PHONE);
		activity.findViewById(R.id.signup).performClick();
		// An empty code is refused locally, so the toast is read without waiting.
		assertEquals(string(R.string.user_smscode_less_length), ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.sms_code)).setText("000000");
		activity.findViewById(R.id.signup).performClick();
		// Two toasts are expected: the local length check and the server's refusal of a code it
		// did not send.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(string(R.string.user_signup_retry), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
