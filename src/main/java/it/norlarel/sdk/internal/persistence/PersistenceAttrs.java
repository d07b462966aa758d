/*
 * Holds optional metadata for a stored entry, a date and a size, either of which may be absent.
 * The factory methods wrap a nullable date and a primitive size in Optionals. Custom serialization
 * writes the date and then the size as plain nullable objects, and reads them back in the same
 * order.
 */
package it.norlarel.sdk.internal.persistence;

import com.annimon.stream.Optional;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class PersistenceAttrs implements Serializable {
    public transient Optional<Date> date;
    public transient Optional<Long> size;

    /**
     * A null date gives an empty date, so of(null) carries the same contents as empty.
     */
    public static PersistenceAttrs of(Date date) {
        return new PersistenceAttrs(Optional.ofNullable(date), Optional.empty());
    }

    public static PersistenceAttrs of(Date date, long size) {
        return new PersistenceAttrs(Optional.ofNullable(date), Optional.of(size));
    }

    public static PersistenceAttrs of(long size) {
        return new PersistenceAttrs(Optional.empty(), Optional.of(size));
    }

    public PersistenceAttrs(Optional<Date> date, Optional<Long> size) {
        this.date = date;
        this.size = size;
    }

    // Optional is not serializable, so the fields are written as nullable values
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(date.orElse(null));
        oos.writeObject(size.orElse(null));
    }

    /**
     * Reads must follow the write order, date then size; a null read back becomes an empty
     * Optional.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        date = Optional.ofNullable((Date) ois.readObject());
        size = Optional.ofNullable((Long) ois.readObject());
    }

    public static final PersistenceAttrs empty = new PersistenceAttrs(Optional.empty(), Optional.empty());
}
