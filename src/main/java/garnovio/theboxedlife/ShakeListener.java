package garnovio.theboxedlife;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the device. The accelerometer is read between onResume() and onPause(),
 * and onShake() comes on the main thread once a shake: a reading whose force stands
 * SHAKE_FORCE above gravity starts one, and another may start only SHAKE_GAP ms later in the
 * readings' own time (event.timestamp), so readings queued while the main thread was busy still
 * count as the same shake.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float SHAKE_FORCE = 1.5f * SensorManager.GRAVITY_EARTH;
	private static final long SHAKE_GAP = 1000;

	private final SensorManager mSensorManager;
	private OnShakeListener mListener;
	private long lastShake = -SHAKE_GAP;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	public void onResume() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void onPause() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		long now = event.timestamp / 1000000;
		if (force >= SHAKE_FORCE && now - lastShake >= SHAKE_GAP) {
			lastShake = now;
			if (mListener != null) mListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
