/*
 * A single shared listener for pulled audio chunks that ignores every chunk. It can be passed
 * wherever an OnAudioChunkPulledListener is required but the audio data is not needed.
 */
package com.qualador.yyxcemf.adde.fragment;

import com.maple.recorder.recording.AudioChunk;
import com.maple.recorder.recording.PullTransport;

final class EmptyRecordCallback implements PullTransport.OnAudioChunkPulledListener {
    public static final EmptyRecordCallback INSTANCE = new EmptyRecordCallback();

    @Override
    public final void onAudioChunkPulled(AudioChunk recording) {
    }
}
