/*
 * Fixed-layout binary record made of a long timestamp, a float weight, an int length and that many
 * payload bytes, read and written in that order.
 */
package app.audio.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DataBlock implements DataSerializable {

    public float weight;
    public long timestamp;
    public int length;
    public byte[] payload;

    public DataBlock() {
    }

    @Override
    public void read(DataInput source) throws IOException {
        timestamp = source.readLong();
        weight = source.readFloat();
        length = source.readInt();
        // A zero or negative length reads no bytes and leaves payload unchanged, so a reused
        // instance keeps its earlier array.
        if (this.length > 0) {
            payload = new byte[this.length];
            source.readFully(payload, 0, this.length);
        }
    }

    public int getLength() {
        return length;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * Length is stored as given; write emits length bytes from payload, so length must not exceed
     * payload.length.
     */
    public DataBlock(long timestamp, float weight, int length, byte[] payload) {
        this.timestamp = timestamp;
        this.weight = weight;
        this.length = length;
        this.payload = payload;
    }

    @Override
    public void write(DataOutput source) throws IOException {
        source.writeLong(this.timestamp);
        source.writeFloat(this.weight);
        source.writeInt(length);
        // A null payload writes only the three header fields.
        if (payload != null) {
            source.write(payload, 0, length);
        }

    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
        // Keeps length in step with the array; null gives length 0, which read treats as having no
        // payload.
        this.length = payload != null ? payload.length : 0;
    }
}
