package unnamed;

import com.fasterxml.jackson.core.io.NumberInput;
import com.fasterxml.jackson.core.util.BufferRecycler;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds text in one of three forms. It can be a range of a caller's array (segmentStart >= 0), or
 * a cached String or array. Otherwise it is stored segments plus a current segment. Readers check
 * the forms in that order.
 */
public final class TextBuffer
{
    /**
     * Shared zero-length result for empty content.
     */
    static final char[] EMPTY_CHARS = new char[0];

    /**
     * Segments that were filled before the current one.
     */
    private ArrayList<char[]> segments;

    /**
     * Flag that indicates whether buffer above has any content or not.
     */
    private boolean hasSegments = false;

    /**
     * Amount of characters in segments in {@link #segments} (ArrayList)
     */
    private int segmentsSize;

    /**
     * Currently used segment; not (yet) contained in {@link #segments} (ArrayList).
     */
    private char[] currentSegment;

    /**
     * Amount of characters used in the current segment.
     */
    private int currentSize;

    /**
     * Contents as a String, once built; null if not built yet.
     */
    private String resultString;

    /**
     * Contents as a char array, once built; null if not built yet.
     */
    private char[] resultArray;

    private final BufferRecycler allocator;

    /*
    /**********************************************************
    /* Life-cycle
    /**********************************************************
    */

    public TextBuffer(BufferRecycler allocator)
    {
        this.allocator = allocator;
    }

    /*
    /**********************************************************
    /* Public API
    /**********************************************************
     */

    /**
     * Method called to release internal buffers owned by the base
     * reader.
     */
    public void release()
    {
        if (allocator == null) {
            // Without an allocator only the content is cleared, and the current segment is kept
            // for reuse. With one, the segment goes back to the recycler and is nulled so it is
            // not handed out twice.
            reset();
        } else if (this.currentSegment != null) {
            // First, let's get rid of all but the current char array
            reset();
            // And then return that array
            char[] buf = this.currentSegment;
            this.currentSegment = null;
            allocator.releaseCharBuffer(BufferRecycler.CHAR_TEXT_BUFFER, buf);
        }
    }

    /**
     * Method called to clear out any content text buffer may have, and
     * initializes buffer to use non-shared data.
     */
    public void reset()
    {
        // -1 marks that no caller array is in use. size() and getTextBuffer() test this first.
        segmentStart = -1; // markers to indicate shared buffer is not used
        currentSize = 0;
        segmentLength = 0;
        segment = null;
        resultString = null;
        resultArray = null;

        // And then reset internal input buffers, if necessary:
        if (hasSegments) {
            // hasSegments is set only after segments is created, so this guard keeps clearSegments
            // from touching a null list.
            clearSegments();
        }
    }

    /**
     * Keeps a reference to the caller's array without copying. It stays shared until append or
     * getCurrentSegment copies it in.
     */
    public void setCurrentSegment(char[] buf, int offset, int len) {
        resultString = null;
        resultArray = null;
        segment = buf;
        segmentStart = offset;
        segmentLength = len;

        // And then reset internal input buffers, if necessary:
        if (hasSegments) {
            clearSegments();
        }
    }

    /**
     * Copies the given range into the buffer's own segments; no reference to buf is kept.
     */
    public void resetWithShared(char[] buf, int start, int len)
    {

        segment = null;
        segmentStart = -1; // no shared buffer in use
        segmentLength = 0;
        resultString = null;
        resultArray = null;

        // And then reset internal input buffers, if necessary:
        if (hasSegments) {
            clearSegments();
        } else if (this.currentSegment == null) {
            // Without an allocator this gives at least 1000 chars, or len if larger.
            this.currentSegment = allocCharBuffer(len);
        }
        segmentsSize = 0;
        currentSize = 0;

        append(buf, start, len);
    }

    public void resetWithString(String value)
    {
        segment = null;
        segmentStart = -1;
        segmentLength = 0;
        // The String becomes the content. Any chars left in the current segment are dropped by
        // setting currentSize to 0.
        resultString = value;
        resultArray = null;

        // And then reset internal input buffers, if necessary:
        if (hasSegments) {
            clearSegments();
        }
        currentSize = 0;
    }

    private char[] allocCharBuffer(int size) {
        if (allocator != null) {
            return allocator.allocCharBuffer(BufferRecycler.CHAR_TEXT_BUFFER, size);
        } else {
            // The 1000-char minimum means allocCharBuffer(0) still returns a usable segment.
            return new char[Math.max(size, 1000)];
        }
    }

    private void clearSegments()
    {
        hasSegments = false;
        segments.clear();
        segmentsSize = 0;
        currentSize = 0;
    }

    public int size()
    {
        if (segmentStart >= 0)
            return segmentLength; // shared copy from input buf
        if (resultArray != null)
            return resultArray.length;
        if (resultString != null)
            return resultString.length();
        // local segmented buffers
        return segmentsSize + currentSize;
    }

    public int getTextOffset()
    {
        return segmentStart >= 0 ? segmentStart : 0;
    }

    public char[] getTextBuffer()
    {// Are we just using shared input buffer?
        if (segmentStart >= 0) return segment;
        if (resultArray != null) return resultArray;
        if (resultString != null) {
            // Caches the array, so later calls return the same instance.
            return resultArray = resultString.toCharArray();
        }
        // Nope; but does it fit in just one segment?
        if (!hasSegments) return currentSegment;
        // Nope, need to have/create a non-segmented array and return it
        return contentsAsArray();
    }

    public String contentsAsString()
    {
        if (resultString == null) {
            // Has array been requested? Can make a shortcut, if so:
            if (resultArray != null) {
                resultString = new String(resultArray);
            } else {
                // Holds the shared-buffer start offset; a negative value means no caller array is
                // in use.
                int segLen = segmentStart;
                // Do we use shared array?
                if (segLen >= 0) {
                    int currLen = segmentLength;
                    if (currLen < 1) {
                        resultString = "";
                        return "";
                    }
                    resultString = new String(segment, segLen, currLen);
                } else { // nope, not shared
                    int size = segmentsSize;
                    int currLen = currentSize;
                    if (size == 0) { // only for segments?
                        resultString = (currLen == 0) ? "" : new String(currentSegment, 0, currLen);
                    } else { // need to do bit more work
                        StringBuilder sb = new StringBuilder(size + currLen);
                        // First stored segments
                        if (segments != null) {
                            // Stored segments are appended in full, so each must be completely
                            // filled before it is stored.
                            for (int i = 0, len = segments.size(); i < len; ++i) {
                                char[] curr = segments.get(i);
                                sb.append(curr, 0, curr.length);
                            }
                        }
                        // And finally, current segment:
                        sb.append(currentSegment, 0, currentSize);
                        resultString = sb.toString();
                    }
                }
            }
        }
        return resultString;
    }

    public char[] contentsAsArray()
    {
        char[] result = resultArray;
        if (result == null) {
            resultArray = result = buildResultArray();
        }
        return result;
    }

    public BigDecimal contentsAsDecimal() throws NumberFormatException
    {
        // Already got a pre-cut array?
        char[] resultArray = this.resultArray;
        if (resultArray != null) {
            return new BigDecimal(resultArray);
        }
        // Or a String set directly?
        if (resultString != null) {
            return new BigDecimal(resultString);
        }
        // Or a shared buffer?
        if (segmentStart >= 0) {
            return new BigDecimal(segment, segmentStart, segmentLength);
        }
        // Or if not, just a single buffer (the usual case)
        if (segmentsSize == 0) { // single segment
            return new BigDecimal(currentSegment, 0, currentSize);
        }
        // If not, let's just get it aggregated...
        return new BigDecimal(contentsAsArray());
    }

    public double contentsAsDouble() throws NumberFormatException
    {
        return NumberInput.parseDouble(contentsAsString());
    }

    /*
    /**********************************************************
    /* Public mutators:
    /**********************************************************
     */

    public void append(char[] c, int start, int len)
    {// Can't append to shared buf (sanity check)
        // Shared content is first copied into the current segment with room for len more chars.
        // Appending then continues in owned storage.
        if (segmentStart >= 0) {ensureSharedCapacity(len);}
        resultString = null;
        resultArray = null;
        // Room in current segment?
        char[] curr = this.currentSegment;
        int max = curr.length;
        int currentSize = this.currentSize;
        int rest = max - currentSize;
        if (rest >= len) {
            System.arraycopy(c, start, curr, currentSize, len);
            this.currentSize += len;
        } else {
            // No room for all, need to copy part(s):
            if (rest > 0) {
                // Fills what is left of the current segment before starting new ones.
                System.arraycopy(c, start, curr, currentSize, rest);
                start += rest;
                len -= rest;
            }
            // And then allocate new segment(s) until everything is copied
            do {
                // A single new segment may not hold everything, because growth is capped at
                // 262144. Appending 600000 chars onto a full 200000-char segment takes three new
                // segments.
                growSegments(len);
                // How much to copy? Up to full size of the segment
                int amount = Math.min(this.currentSegment.length, len);
                System.arraycopy(c, start, this.currentSegment, 0, amount);
                this.currentSize += amount;
                start += amount;
                len -= amount;
            } while (len > 0); // until we copied all
        }
    }

    /**
     * Method called when caller wants to use the current segment directly;
     * either for appending and possible expansion (either by caller or by
     * buffer), or for just reading.
     */
    public char[] getCurrentSegment()
    {
        /* Since the intention of the caller is to directly add stuff into
         * buffers, we should NOT have anything in shared buffer... ie. may
         * need to unshare contents.
         */
        if (segmentStart >= 0) {ensureSharedCapacity(1);} else {
            char[] curr = this.currentSegment;
            if (curr == null) {
                this.currentSegment = allocCharBuffer(0);
            } else if (currentSize >= curr.length) { // chunk allocated for full?
                // A full segment is stored and a new one started, so the caller always gets at
                // least one free slot.
                growSegments(1);
            }
        }
        return this.currentSegment;
    }

    /**
     * Method called to clear the buffer and return an empty current segment
     * for the caller to fill directly.
     */
    public char[] emptyAndGetCurrentSegment()
    {
        // The current array is kept and its old chars are not cleared; only currentSize says what
        // is valid.
        segmentStart = -1;
        currentSize = 0;
        segmentLength = 0;
        segment = null;
        resultString = null;
        resultArray = null;

        // And then reset internal input buffers, if necessary:
        if (hasSegments) {
            clearSegments();
        }
        char[] curr = this.currentSegment;
        if (curr == null) {
            curr = allocCharBuffer(0);
            this.currentSegment = curr;
        }
        return curr;
    }

    public int getCurrentSegmentSize()
    {
        return currentSize;
    }

    public void setCurrentSegmentSize(int size)
    {
        // No check here; size must not exceed the current segment's length.
        currentSize = size;
    }

    /**
     * Method called to move the full current segment to the list of
     * segments and start a new, empty one.
     */
    public char[] finishCurrentSegment()
    {
        if (segments == null) {segments = new ArrayList<>();}
        hasSegments = true;
        segments.add(currentSegment);
        // The whole array length is counted, so the caller must have filled the segment
        // completely.
        segmentsSize += currentSegment.length;
        int oldLen = currentSegment.length;
        // For example, 1000 grows to 1500. Anything that would exceed 262144 is held at 262144.
        int newLen = oldLen + (oldLen >> 1);
        // Let's grow by 50% by default
        if (newLen > 262144) {
            // but above certain threshold,
            newLen = 262144; // let's not grow faster anymore
        }
        char[] curr = allocArray(newLen);
        currentSize = 0;
        currentSegment = curr;
        return curr;
    }

    /**
     * Method called to grow the current segment.
     */
    public char[] expandCurrentSegment()
    {
        char[] curr = this.currentSegment;
        int len = curr.length;
        // Let's grow by 50% by default
        int newLen = len >= 262144 ? len + (len >> 1) : Math.min(262144, len + (len >> 1));
        curr = allocArray(newLen);
        System.arraycopy(this.currentSegment, 0, curr, 0, len);
        this.currentSegment = curr;
        return curr;
    }

    /*
    /**********************************************************
    /* Standard method overrides
    /**********************************************************
     */

    @Override
    public String toString() {
        return contentsAsString();
    }

    /*
    /**********************************************************
    /* Internal methods
    /**********************************************************
     */

    /**
     * Method called if/when we need to append content when we have been
     * initialized to use shared buffer.
     */
    private void ensureSharedCapacity(int extralen)
    {
        // Moves the shared content into an owned current segment and drops the reference.
        // Afterwards segmentStart is -1.
        int currLen = this.segmentLength;
        this.segmentLength = 0;
        char[] oldBuf = this.segment;
        this.segment = null;
        int oldOffset = this.segmentStart;
        this.segmentStart = -1;
        int newLen = extralen + currLen;
        // Can expand existing one?
        char[] curr = this.currentSegment;
        // The existing segment is reused when it already has room for the content plus extralen.
        if (curr == null || newLen > curr.length) {
            this.currentSegment = allocCharBuffer(newLen);
        }
        if (currLen > 0) {
            System.arraycopy(oldBuf, oldOffset, this.currentSegment, 0, currLen);
        }
        segmentsSize = 0;
        currentSize = currLen;
    }

    private void growSegments(int minSize)
    {
        if (segments == null) {segments = new ArrayList<>();}
        char[] curr = this.currentSegment;
        hasSegments = true;
        segments.add(curr);
        segmentsSize += curr.length;
        // Grow by 50%, or by minSize if that is more, but never above 262144
        int oldLen = curr.length;
        int half = oldLen >> 1;
        // With oldLen 1000, minSize 10 gives 1500 and minSize 3000 gives 4000. The result never
        // exceeds 262144.
        int newLen = Math.min(262144, oldLen + (half >= minSize ? half : minSize));
        char[] buf = allocArray(newLen);
        currentSize = 0;
        this.currentSegment = buf;
    }

    /**
     * Helper method called when all contents have been initialized, and we
     * do need the result array.
     */
    private char[] buildResultArray()
    {
        if (resultString != null) {
            return resultString.toCharArray();
        }
        // Nope, not pre-cached, must build it.
        char[] result;
        // Not using shared buffer?
        if (segmentStart < 0) {
            // With no caller array in use, this is segmentsSize plus currentSize.
            int size = size();
            if (size < 1) return EMPTY_CHARS;
            result = allocArray(size);
            int offset = 0;
            // First stored segments
            if (segments != null) {
                for (int i = 0, len = segments.size(); i < len; ++i) {
                    char[] curr = segments.get(i);
                    int currLen = curr.length;
                    System.arraycopy(curr, 0, result, offset, currLen);
                    offset += currLen;
                }
            }
            // And finally, current segment:
            System.arraycopy(currentSegment, 0, result, offset, currentSize);
        } else { // Nope, shared buffer used:
            int segLen = segmentLength;
            if (segLen < 1) return EMPTY_CHARS;
            result = allocArray(segLen);
            System.arraycopy(segment, segmentStart, result, 0, segmentLength);
        }
        return result;
    }

    private char[] allocArray(int size) {
        return new char[size];
    }

    /** Shared input buffer, if one is in use. */
    private char[] segment;
    /** Start of the content in the shared buffer; negative if none is used. */
    private int segmentStart;
    /** Length of the content in the shared buffer. */
    private int segmentLength;
}
