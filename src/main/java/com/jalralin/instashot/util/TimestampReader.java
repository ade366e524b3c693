package com.jalralin.instashot.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the samples the video engine wrote to its work file (each one: presentation time in
 * microseconds, flags, size, then the bytes), e.g. to find where an interrupted save stopped.
 */
public class TimestampReader {
    private final String path;
    private RandomAccessFile file;

    public TimestampReader(String path) {
        this.path = path;
    }

    /** Throws FileNotFoundException when there is no work file yet. */
    public void open() throws IOException {
        file = new RandomAccessFile(path, "r");
    }

    /** The next sample's time, or -1 at the end; {@link #getSampleSize()} and {@link #readSample} follow it. */
    public long readTimestamp() throws IOException {
        // A header is 16 bytes: 8 of time, 4 of flags, 4 of size. Fewer bytes left than that is a
        // clean end, not an error.
        if (file.getFilePointer() + 16 > file.length()) {
            return -1;
        }
        long time = file.readLong();
        flags = file.readInt();
        size = file.readInt();
        // A negative size, or bytes running past the end, means a sample cut short; flags and size
        // still hold its header.
        if (size < 0 || file.getFilePointer() + size > file.length()) {
            throw new EOFException("truncated sample at " + time);
        }
        return time;
    }

    private int flags;
    private int size;

    public int getFlags() {
        return flags;
    }

    public int getSampleSize() {
        return size;
    }

    public void readSample(byte[] buffer) throws IOException {
        file.readFully(buffer, 0, size);
    }

    /** The time of the last whole sample, or -1 when the file holds none. */
    public long readLastTimestamp() throws IOException {
        // Rewinds, so a walk in progress with readTimestamp loses its place.
        file.seek(0);
        long last = -1;
        try {
            long time;
            while ((time = readTimestamp()) >= 0) {
                // Moves past the bytes to the next header; last is set only once the sample has
                // proved whole.
                file.skipBytes(size);
                last = time;
            }
        } catch (EOFException e) {
            // a sample cut short by an interruption does not count
        }
        return last;
    }

    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            file = null;
        }
    }
}
