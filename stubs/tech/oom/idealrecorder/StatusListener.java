// Stand-in for IdealRecorder 1.0.3 (tech.oom.idealrecorder): recording callbacks, delivered on the main thread.
package tech.oom.idealrecorder;

public abstract class StatusListener {
    public void onStartRecording() {
    }

    public void onRecordData(short[] data, int length) {
    }

    public void onFileSaveFailed(String error) {
    }

    public void onFileSaveSuccess(String fileUri) {
    }

    public void onStopRecording() {
    }
}
