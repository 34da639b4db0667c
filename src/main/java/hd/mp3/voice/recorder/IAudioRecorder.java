/*
 * Controls for a recording's lifecycle, plus a query of its running state.
 */
package hd.mp3.voice.recorder;

interface IAudioRecorder {
    void startRecording();
    void pauseRecording();
    void resumeRecording();
    void stopRecording();
    void saveRecording();
    boolean isRecording();
}
