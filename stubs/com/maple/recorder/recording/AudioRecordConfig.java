// Stand-in for maple RecordWav (com.maple.recorder.recording): recording parameters (MIC, 16-bit PCM, mono, 44100 Hz).
package com.maple.recorder.recording;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public final class AudioRecordConfig {
    final int audioSource = MediaRecorder.AudioSource.MIC;
    final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    final int sampleRate = 44100;

    public AudioRecordConfig() {
    }
}
