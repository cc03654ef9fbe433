/*
 * Contract for objects that read and write their own fields through binary DataInput and
 * DataOutput streams.
 */
package app.audio.data;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface DataSerializable {

    void read(DataInput source) throws IOException;

    void write(DataOutput destination) throws IOException;
}
