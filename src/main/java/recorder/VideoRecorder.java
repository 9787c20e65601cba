package recorder;

import androidx.camera.core.impl.R0_2;
import app.tasks.TaskRunnable;
import codec.EncoderFactory;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import profile.EncoderProfile;
import serial.SerialExecutor;
import surface.VideoSurfaceRequest;

/**
 * Records video through an encoder session per surface request. Written in Java so that Kotlin sees its fields as
 * platform types: latestSurfaceRequest holds null and is also dereferenced directly.
 */
public class VideoRecorder {
    public VideoSurfaceRequest latestSurfaceRequest;
    public R0_2 latestTimebase;
    public EncoderSession encoderSession;
    /** The session whose configuration last succeeded. */
    public EncoderSession configuredSession;
    public final EncoderFactory encoderFactory;
    public final Executor executor;
    public final SerialExecutor serialExecutor;
    public final AtomicReference<VideoSpec> specSource = new AtomicReference<>();
    public EncoderProfile encoderProfile;

    public Object inProgressRecording;
    public Object encoder;
    public Throwable pendingError;
    public int pendingErrorCode;
    public Throwable finalizedError;
    public int finalizedCode;

    public VideoRecorder(Executor executor, EncoderFactory encoderFactory, EncoderProfile encoderProfile) {
        this.executor = executor;
        this.encoderFactory = encoderFactory;
        this.encoderProfile = encoderProfile;
        this.serialExecutor = new SerialExecutor(executor);
        this.encoderSession = new EncoderSession(encoderFactory, serialExecutor, executor);
    }

    public static Object currentValue(AtomicReference<?> source) {
        return source.get();
    }

    /** Sets up an encoder session for the request, in turn on the serial executor. */
    public void configure(VideoSurfaceRequest request, R0_2 timebase, boolean retry) {
        serialExecutor.execute(new TaskRunnable(new SurfaceRequestHandler(this), request, timebase, 5));
    }

    /** Ends the in-progress recording with the error and its code. */
    public void finalizeRecording(Throwable error, int code) {
        finalizedError = error;
        finalizedCode = code;
        inProgressRecording = null;
    }
}
