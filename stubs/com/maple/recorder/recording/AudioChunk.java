// Stand-in for maple RecordWav (com.maple.recorder.recording): one buffer of 16-bit PCM samples pulled from the microphone.
package com.maple.recorder.recording;

public final class AudioChunk {
    private final short[] shorts;

    AudioChunk(short[] shorts) {
        this.shorts = shorts;
    }

    public short[] toShorts() {
        return shorts;
    }
}
