// Stand-in for maple RecordWav (com.maple.recorder.recording): one buffer pulled from the microphone.
package com.maple.recorder.recording;

public final class AudioChunk {
    AudioChunk() {
    }
}
