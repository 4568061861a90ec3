// Stand-in for WebRTC's audio device module (the microphone); it records nothing.
package org.webrtc.audio

class AudioProcessingOptions

open class JavaAudioDeviceModule {
    var prewarmOptions: AudioProcessingOptions? = null

    open fun prewarmRecording(options: AudioProcessingOptions) {
        prewarmOptions = options
    }
}
