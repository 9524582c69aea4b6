package garnovio.theboxedlife;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Listens to the microphone on its own thread and calls the listener once for each loud burst:
 * when the peak of a read reaches THRESHOLD after a quieter read. stop() ends the loop.
 */
public class SoundSwitch implements Runnable {

	public interface OnReachedVolumeListener {
		void onReachedVolume(short volume);
	}

	private static final int SAMPLE_RATE = 8000;
	// 音量のしきい値
	private static final short THRESHOLD = 10000;

	private OnReachedVolumeListener mListener;
	private volatile boolean isRecording = true;

	public void setOnVolumeReachedListener(OnReachedVolumeListener listener) {
		mListener = listener;
	}

	public void stop() {
		isRecording = false;
	}

	@Override
	public void run() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0) bufferSize = SAMPLE_RATE;
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		short[] buffer = new short[bufferSize / 2];
		boolean isLoud = false;
		audioRecord.startRecording();
		while (isRecording) {
			int read = audioRecord.read(buffer, 0, buffer.length);
			if (read < 0) break;
			short peak = 0;
			for (int i = 0; i < read; i++) {
				short level = (short) Math.min(Math.abs((int) buffer[i]), Short.MAX_VALUE);
				if (level > peak) peak = level;
			}
			if (peak >= THRESHOLD) {
				// 大きな音の始まりで一度だけ通知する
				if (!isLoud && isRecording && mListener != null) mListener.onReachedVolume(peak);
				isLoud = true;
			} else {
				isLoud = false;
			}
		}
		audioRecord.stop();
		audioRecord.release();
	}
}
