/*
 * Checks that the sensor helper keeps exactly one listener, registered for the type the engine
 * asks for, and forwards readings as engine callbacks. setUp adds an accelerometer and a rotation
 * vector sensor to the shadow sensor manager. Start and stop requests are followed by draining the
 * main looper before listeners are counted. send delivers a reading to every listener, and the
 * callback text is then awaited after a mark. tearDown stops the sensor before destroying the
 * activity, so the next test starts with no listener.
 */
package com.garneto.axonlib.jni;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.garneto.axonlib.base.AxonBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import testsupport.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine starts the accelerometer or the rotation vector, and stops it. */
@RunWith(RobolectricTestRunner.class)
public class AxonSensorHelperTest {
	/**
	 * Prefix of the reading callback that count and awaitEngineCall match on.
	 */
	private static final String RESULT = "AxonSensorHelper.nativeSensorResultCallback(";
	private ActivityController<AxonBaseActivity> controller;
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private Sensor rotation;

	@Before
	public void setUp() {
		TestSupport.server();
		controller = TestSupport.startGame();
		sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		sensors.addSensor(accelerometer);
		sensors.addSensor(rotation);
	}

	@After
	public void tearDown() {
		AxonSensorHelper.stopSensor();
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
	}

	/**
	 * Builds a reading with the given values and hands it to every registered listener.
	 */
	private void send(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
	}

	/**
	 * Counts only reading callbacks recorded after the mark, ignoring other engine calls.
	 */
	private static int count(int mark) {
		int n = 0;
		for (String line : TestSupport.engineCallsSince(mark)) if (line.startsWith(RESULT)) n++;
		return n;
	}

	@Test
	public void accelerometerThenRotation() {
		// Asked twice before the first start is handled: still one listener.
		AxonSensorHelper.startSensor(1);
		AxonSensorHelper.startSensor(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sensors.getListeners().size());
		int mark = TestSupport.engineCalls().size();
		send(accelerometer, 1f, 2f, 9.5f);
		// The callback gives the type, then the three axis values, then a trailing 0 for the
		// accelerometer.
		assertEquals(RESULT + "1, 1, 2, 9.5, 0)", TestSupport.awaitEngineCall(mark, RESULT));
		// At most one reading per 33 ms.
		send(accelerometer, 3f, 3f, 3f);
		// The second reading was sent with no time passing, inside the window, so it was dropped.
		assertEquals(1, count(mark));

		// Switching type replaces the listener; the quaternion goes as (x, y, z, w).
		AxonSensorHelper.startSensor(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sensors.getListeners().size());
		assertTrue(sensors.hasListener(sensors.getListeners().get(0), rotation));
		mark = TestSupport.engineCalls().size();
		send(rotation, 0f, 0f, 0.6f);
		// Worked example: x=0, y=0, z=0.6 gives w = sqrt(1 - 0.36) = 0.8, which is appended last.
		assertEquals(RESULT + "2, 0, 0, 0.6, 0.8)", TestSupport.awaitEngineCall(mark, RESULT));
	}

	@Test
	public void stopPauseAndResume() throws Exception {
		AxonSensorHelper.startSensor(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The same type again keeps the running sensor.
		AxonSensorHelper.startSensor(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sensors.getListeners().size());

		// In the background the sensor is let go, and taken again on return.
		controller.pause();
		// Pausing unregisters at once, with no looper drain, and resuming registers again the same
		// way.
		assertEquals(0, sensors.getListeners().size());
		controller.resume();
		assertEquals(1, sensors.getListeners().size());

		AxonSensorHelper.stopSensor();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, sensors.getListeners().size());
		// After stopSensor, a pause and resume registers nothing, so resume only restores a sensor
		// that was running.
		controller.pause().resume();
		assertEquals(0, sensors.getListeners().size());
		int mark = TestSupport.engineCalls().size();
		send(accelerometer, 1f, 2f, 3f);
		// Gives any late callback time to arrive before asserting that none did.
		TestSupport.settle();
		assertEquals(0, count(mark));
	}
}
