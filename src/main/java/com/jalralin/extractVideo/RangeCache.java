/*
 * Records time spans per media file path and per width-height pair, and reports which parts of a
 * requested span are not yet recorded. addRange stores a span, then re-sorts and merges that key's
 * list so it stays ascending and non-overlapping. computeGaps, also reached through missingRanges,
 * walks that list to cut a request into its uncovered pieces and pads the tiny ones. Both of those
 * methods lock the instance, which guards the plain per-key lists, and the outer and per-path maps
 * are synchronized maps.
 */
package com.jalralin.extractVideo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.instashot.common.MediaClip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RangeCache {
    /**
     * Path, then "width-height" key, then a list that addRange keeps sorted by start and merged.
     */
    private Map<String, Map<String, List<TimeRange>>> cache = Collections.synchronizedMap(new HashMap<>());
    private boolean enabled;

    public RangeCache(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Joins the two keys with a dash, so 1280 and 720 give "1280-720"; ranges stored under
     * different sizes of one file never merge with each other.
     */
    private String buildKey(long widthKey, long heightKey) {
        return widthKey + "-" + heightKey;
    }

    // Sorts the ranges by start and merges the overlapping ones.
    private List<TimeRange> mergeRanges(List<TimeRange> ranges, long widthKey, long heightKey) {
        List<TimeRange> list = new ArrayList();
        // Empty input returns the same list object; addRange never reaches this case because it
        // adds an element before merging.
        if (ranges.size() == 0) {
            return ranges;
        } else {
            TimeRange temp;
            int i;
            int j;
            // This is an in-place exchange sort: each pass swaps any later range with a smaller
            // start into slot i, so the caller's own list ends up ascending by start.
            for (i = 0; i < ranges.size(); ++i) {
                j = i + 1;

                for (; j < ranges.size(); ++j) {
                    if (ranges.get(i).start > ranges.get(j).start) {
                        temp = ranges.get(i);
                        ranges.set(i, ranges.get(j));
                        ranges.set(j, temp);
                    }
                }
            }

            // Every merged range takes the first range's path; the ranges in one list share a path
            // anyway, since addRange files them by path.
            String filePath = ranges.get(0).path;
            long start = ranges.get(0).start;
            long end = ranges.get(0).end;

            // A range that overlaps or touches the running span (start <= end) extends it, and the
            // first one that starts later closes it. Example: [0,5], [3,8], [10,12] yield [0,8]
            // and [10,12].
            for (j = 1; j < ranges.size(); ++j) {
                if (ranges.get(j).start <= end) {
                    if (ranges.get(j).end > end) {
                        end = ranges.get(j).end;
                    }
                } else {
                    list.add(new TimeRange(filePath, start, end, widthKey, heightKey));
                    start = ranges.get(j).start;
                    end = ranges.get(j).end;
                }
            }

            list.add(new TimeRange(filePath, start, end, widthKey, heightKey));
            return list;
        }
    }

    public synchronized void addRange(String filePath, long start, long end, long widthKey, long heightKey) {
        // Empty paths and reversed spans are ignored without error, while a zero-length span
        // (start == end) is stored.
        if (!TextUtils.isEmpty(filePath) && start <= end) {
            String hashKey = this.buildKey(widthKey, heightKey);

            TimeRange range = new TimeRange(filePath, start, end, widthKey, heightKey);
            Map<String, List<TimeRange>> map = this.cache.get(filePath);
            if (map == null) {
                map = Collections.synchronizedMap(new HashMap());
                this.cache.put(filePath, map);
            }

            List<TimeRange> rangeList = (List) ((Map) map).get(hashKey);
            if (rangeList == null) {
                rangeList = new ArrayList();
                ((Map) map).put(hashKey, rangeList);
            }

            ((List) rangeList).add(range);
            // For this non-empty input mergeRanges returns a new list, so clearing rangeList
            // afterwards does not empty the merged result.
            List<TimeRange> ranges = this.mergeRanges((List) rangeList, widthKey, heightKey);
            ((List) rangeList).clear();
            ((List) rangeList).addAll(ranges);
        }
    }

    /**
     * This method is not synchronized itself; the locking happens in computeGaps.
     */
    public List<TimeRange> missingRanges(String filePath, long start, long end, long widthKey, long heightKey) {
        TimeRange range = new TimeRange(filePath, start, end, widthKey, heightKey);
        return this.computeGaps(filePath, range, widthKey, heightKey);
    }

    /**
     * Orders ranges ascending by start with Long.compare; computeGaps uses it to sort the clipped
     * overlaps.
     */
    class StartComparator implements Comparator<TimeRange> {
        StartComparator() {
        }

        @Override
        public int compare(TimeRange lhs, TimeRange rhs) {
            return compareByStart(lhs, rhs);
        }

        public int compareByStart(TimeRange lhs, TimeRange rhs) {
            return Long.compare(lhs.start, rhs.start);
        }
    }

    // Returns the parts of the given range that are not covered by the cached ranges.
    public synchronized List<TimeRange> computeGaps(String filePath, TimeRange range, long widthKey, long heightKey) {
        // A null range yields null, while an unknown path or size key yields a one-element list
        // holding the requested range itself.
        if (range == null) {
            return null;
        } else {
            String hashKey = this.buildKey(widthKey, heightKey);
            Map<String, List<TimeRange>> map = this.cache.get(filePath);
            if (map != null && map.size() != 0) {
                List<TimeRange> list = (List) map.get(hashKey);
                if (list != null && list.size() != 0) {
                    List<TimeRange> overlaps = new ArrayList();

                    TimeRange lineRange;
                    int i;
                    // Each cached range is clipped to the request. One that covers range.start
                    // gives [range.start, cached end], one inside the request is kept whole, and
                    // one that covers range.end gives [cached start, range.end]. Ranges wholly
                    // outside add nothing. A cached range that contains the whole request falls in
                    // the first case, so its clipped end can pass range.end.
                    for (i = 0; i < list.size(); ++i) {
                        lineRange = list.get(i);
                        if (lineRange.start <= range.start && lineRange.end >= range.start) {
                            overlaps.add(new TimeRange(filePath, range.start, lineRange.end, widthKey, heightKey));
                        } else if (lineRange.start >= range.start && lineRange.end <= range.end) {
                            overlaps.add(new TimeRange(filePath, lineRange.start, lineRange.end, widthKey, heightKey));
                        } else if (lineRange.start <= range.end && lineRange.end >= range.end) {
                            overlaps.add(new TimeRange(filePath, lineRange.start, range.end, widthKey, heightKey));
                        }
                    }

                    if (overlaps.size() == 0) {
                        return Arrays.asList(new TimeRange[]{range});
                    } else {
                        Collections.sort(overlaps, new StartComparator());
                        List<TimeRange> gaps = new ArrayList();

                        // Gaps are the head before the first overlap, the spaces between
                        // neighbours and the tail after the last. Example: request [0,10000000]
                        // with cached [2000000,3000000] and [9800000,12000000] gives overlaps
                        // [2000000,3000000] and [9800000,10000000], then gaps [0,2000000] and
                        // [3000000,9800000]. No tail is added because the last overlap ends at
                        // 10000000.
                        for (i = 0; i < overlaps.size(); ++i) {
                            lineRange = overlaps.get(i);
                            if (i == 0) {
                                gaps.add(new TimeRange(filePath, range.start, lineRange.start, widthKey, heightKey));
                                if (overlaps.size() == 1) {
                                    gaps.add(new TimeRange(filePath, lineRange.end, range.end, widthKey, heightKey));
                                }
                            } else {
                                TimeRange preRange = overlaps.get(i - 1);
                                gaps.add(new TimeRange(filePath, preRange.end, lineRange.start, widthKey, heightKey));
                                if (i == overlaps.size() - 1 && lineRange.end != range.end) {
                                    gaps.add(new TimeRange(filePath, lineRange.end, range.end, widthKey, heightKey));
                                }
                            }
                        }

                        // Drops empty and reversed gaps, such as a head gap when the first overlap
                        // starts at range.start, or a tail whose overlap ran past range.end. i is
                        // stepped back so the element shifted into slot i is not skipped.
                        for (i = 0; i < gaps.size(); ++i) {
                            if (gaps.get(i).start >= gaps.get(i).end) {
                                gaps.remove(i);
                                --i;
                            }
                        }

                        // Widen gaps shorter than 500 ms on both sides.
                        for (i = 0; i < gaps.size(); ++i) {
                            // Units are microseconds, so a 200000-long gap [3000000,3200000]
                            // becomes [2500000,3700000]. The start is clamped at zero, but the end
                            // is not bounded by range.end.
                            if (gaps.get(i).end - gaps.get(i).start < 500000L) {
                                gaps.get(i).start -= 500000L;
                                gaps.get(i).start = Math.max(0L, gaps.get(i).start);
                                gaps.get(i).end += 500000L;
                            }
                        }

                        if (overlaps.size() == 0 && gaps.size() == 0) {
                            gaps.add(range);
                        }

                        return gaps;
                    }
                } else {
                    return Collections.singletonList(range);
                }
            } else {
                return Collections.singletonList(range);
            }
        }
    }

    public void clear() {
        this.cache.clear();
    }

    /**
     * Mutable span value; start and end are public, and computeGaps changes them in place when it
     * widens gaps.
     */
    public static class TimeRange implements Comparable<TimeRange>{
        public long start;
        public long end;
        public long widthKey;
        public long heightKey;
        public String path;
        public MediaClip media;

        public TimeRange(String path, long start, long end, long widthKey, long heightKey) {
            this.start = start;
            this.end = end;
            this.widthKey = widthKey;
            this.heightKey = heightKey;
            this.path = path;
        }

        public int compareStart(@NonNull TimeRange other) {
            // Subtracts this start from the other's, so a larger start orders first.
            return (int) (other.start - this.start);
        }

        @Override
        public int compareTo(@NonNull TimeRange other) {
            return compareStart(other);
        }
    }
}
