package app.core.main.media.record;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One block of a raw recording file: the PCM length, the recording time reached in ms, then the PCM bytes (16 bit,
 * 44.1 kHz, stereo). A block of length 0 ends the file and carries the whole duration.
 */
public class AudioFrame {
    private int length;
    private long duration;
    private byte[] data = new byte[0];

    public AudioFrame() {
    }

    public AudioFrame(byte[] data, int length, long duration) {
        this.data = data;
        this.length = length;
        this.duration = duration;
    }

    public void read(DataInput input) throws IOException {
        length = input.readInt();
        duration = input.readLong();
        if (length > 0) {
            if (data.length < length) data = new byte[length];
            input.readFully(data, 0, length);
        }
    }

    public void write(DataOutput output) throws IOException {
        output.writeInt(length);
        output.writeLong(duration);
        if (length > 0) output.write(data, 0, length);
    }

    public int getLength() {
        return length;
    }

    public long getDuration() {
        return duration;
    }

    public byte[] getData() {
        return data;
    }
}
