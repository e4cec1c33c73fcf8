/*
 * Contract for renderers that take waveform bytes with their bounds and paint them onto an Android
 * Canvas.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Rect;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface Visualizer {
	void setSamplingRate(final int sampling_rate);

	void onWaveformUpdate(final Rect bounds, final byte[] waveform);

	Mode getMode();
	void draw(final Canvas canvas);
	void onStop();
	enum Mode {
		FFT, WAVE;
		/**
		 * Kotlin entries list built from values(), private to this enum.
		 */
		private static final EnumEntries<Mode> modes = EnumEntriesKt.enumEntries(Mode.values());
	}
}
