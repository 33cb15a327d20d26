/*
 * Builds the argument array for FFmpegExecutor.execute by appending strings or ints in call order;
 * build returns them as a new array.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Collects ffmpeg arguments in order; the binary itself is not part of them.
 */
public class CommandBuilder {
    private final ArrayList<String> args = new ArrayList<>();

    public CommandBuilder add(String arg) {
        args.add(arg);
        return this;
    }

    public CommandBuilder add(int arg) {
        return add(String.valueOf(arg));
    }

    public String[] build() {
        return args.toArray(new String[0]);
    }
}
