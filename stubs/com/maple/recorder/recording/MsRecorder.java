// Stand-in for maple RecordWav (com.maple.recorder.recording): factory for WAV recorders.
package com.maple.recorder.recording;

import java.io.File;

public final class MsRecorder {
    private MsRecorder() {
    }

    public static Recorder wav(File file, AudioRecordConfig config, PullTransport pullTransport) {
        return new Recorder(file, config, pullTransport);
    }
}
