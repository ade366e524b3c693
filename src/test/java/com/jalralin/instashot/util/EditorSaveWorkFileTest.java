/*
 * Checks that TimestampReader finds where an interrupted save resumes. An empty work file reads as
 * -1. When two whole samples written by VideoEngine.writeSample are followed by a truncated
 * record, the reader reports 33_333, the last complete timestamp, not the 66_666 of the broken
 * record.
 */
package com.jalralin.instashot.util;

import com.jalralin.instashot.videoengine.VideoEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/** An interrupted save resumes after the last whole frame in its work file. */
public class EditorSaveWorkFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lastWholeSampleIsWhereASaveResumes() throws Exception {
        File work = folder.newFile("saved.mp4.h264");
        TimestampReader reader = new TimestampReader(work.getPath());
        reader.open();
        assertEquals(-1, reader.readLastTimestamp());
        reader.close();
        // Opening a FileOutputStream on the same path replaces the empty contents the reader just
        // saw.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(work))) {
            VideoEngine.writeSample(out, 0, 1, new byte[10], 10);
            VideoEngine.writeSample(out, 33_333, 0, new byte[10], 10);
            // the process died while this one was written
            out.writeLong(66_666);
            out.writeInt(0);
            out.writeInt(10);
            out.write(new byte[4]);
        }
        reader.open();
        assertEquals(33_333, reader.readLastTimestamp());
        reader.close();
    }
}
