// Stand-in for nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException of the bravobit
// FFmpeg-Android library: thrown by unnamed.FFmpegExecutor.load where no ffmpeg binary can run.
package nl.bravobit.ffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
