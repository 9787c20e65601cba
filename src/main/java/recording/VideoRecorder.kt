package recording

typealias VideoRecorder = recorder.VideoRecorder
