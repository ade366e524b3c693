/*
 * Tests single bits of an int flag word and maps some of them to a pair of sizes.
 */
package unnamed;

public class DeviceTier {

    /**
     * Returns {8 or 16, then 2, 8 or 16}. Bit 2 takes precedence over bit 8, so flags 10 (2|8)
     * give {16, 2} and flags 256 give {8, 16}.
     */
    public static int[] getLayoutFlags(int flags) {
        return new int[] {
            hasFlag256(flags) ? 8 : 16,
            hasFlag2(flags) ? 2 : hasFlag8(flags) ? 8 : 16
        };
    }

    public static boolean hasFlag2048(int flags) {
        return (flags & 2048) == 2048;
    }

    public static boolean hasFlag4096(int flags) {
        return (flags & 4096) == 4096;
    }

    public static boolean hasFlag256(int flags) {
        return (flags & 256) == 256;
    }

    public static boolean hasFlag2(int flags) {
        return (flags & 2) == 2;
    }

    public static boolean hasFlag8(int flags) {
        return (flags & 8) == 8;
    }
}
