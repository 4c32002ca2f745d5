package com.talletia.handservice.develop.ui.detect.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.talletia.handservice.R;
import com.talletia.handservice.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The sensor test alone: light covered then uncovered and proximity near then far pass it; zero axes are a fault. */
@RunWith(RobolectricTestRunner.class)
public class SensorDetectActivityTest {
	private ShadowSensorManager sensors;

	@Before
	public void setUp() {
		Device.setUp();
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	private Sensor add(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors.addSensor(sensor);
		return sensor;
	}

	private static android.hardware.SensorEvent event(Sensor sensor, float... values) {
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void lightAndProximityChangesPass() {
		Sensor light = add(Sensor.TYPE_LIGHT);
		Sensor near = add(Sensor.TYPE_PROXIMITY);
		shadowOf(near).setMaximumRange(5f);
		Activity guide = Robolectric.buildActivity(SensorDetectGuideActivity.class).setup().get();
		guide.findViewById(R.id.sensor_button_next).performClick();
		Activity test = Robolectric.buildActivity(SensorDetectActivity.class, shadowOf(guide).getNextStartedActivity())
				.setup().get();
		sensors.sendSensorEventToListeners(event(light, 50f));
		assertEquals(test.getString(R.string.lightsensor_status_wait_operation), text(test, R.id.light_detect_status));
		sensors.sendSensorEventToListeners(event(light, 5f));
		assertEquals(test.getString(R.string.lightsensor_status_cover), text(test, R.id.light_detect_status));
		sensors.sendSensorEventToListeners(event(light, 80f));
		assertEquals(test.getString(R.string.sensor_status_ok), text(test, R.id.light_detect_status));
		assertNull(shadowOf(test).getNextStartedActivity());
		sensors.sendSensorEventToListeners(event(near, 5f));
		assertEquals(test.getString(R.string.lightsensor_status_wait_operation), text(test, R.id.approach_detect_status));
		sensors.sendSensorEventToListeners(event(near, 0f));
		assertNull(shadowOf(test).getNextStartedActivity());
		sensors.sendSensorEventToListeners(event(near, 5f));
		Intent intent = shadowOf(test).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("sensor_result", false));
		Activity result = Robolectric.buildActivity(SensorDetectResultActivity.class, intent).setup().get();
		assertEquals(result.getString(R.string.sensor_detect_status_success), text(result, R.id.sensor_detect_status));
	}

	@Test
	public void noProximitySensorPassesAndZeroAxesAreAFault() {
		Sensor light = add(Sensor.TYPE_LIGHT);
		Sensor gravity = add(Sensor.TYPE_ACCELEROMETER);
		Sensor gyro = add(Sensor.TYPE_GYROSCOPE);
		Activity test = Robolectric.buildActivity(SensorDetectActivity.class).setup().get();
		assertEquals(test.getString(R.string.sensor_status_not_support), text(test, R.id.approach_detect_status));
		assertEquals(test.getString(R.string.sensor_status_not_support), text(test, R.id.geomagnetism_detect_status));
		sensors.sendSensorEventToListeners(event(gravity, 0f, 0f, 0f));
		sensors.sendSensorEventToListeners(event(gyro, 0f, 0.1f, 0f));
		assertEquals(test.getString(R.string.sensor_status_exception), text(test, R.id.gravity_detect_status));
		assertEquals(test.getString(R.string.sensor_status_ok), text(test, R.id.spinningtop_detect_status));
		sensors.sendSensorEventToListeners(event(light, 10f));
		sensors.sendSensorEventToListeners(event(light, 11f));
		assertTrue(shadowOf(test).getNextStartedActivity().getBooleanExtra("sensor_result", false));
	}
}
