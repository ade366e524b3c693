package unnamed;

/**
 * Keys of track info JSON lines and prebuilt mp4 box data
 */
class Mp4Boxes {
    /**
     * Single-letter keys of the two JSON header lines in a .track file. Changing any value stops
     * older files from being read.
     */
    public static String typeKey = "a";
    /**
     * Read with optInt, so a missing key gives 0, and TrackIndex.open then treats the file as
     * having no audio track.
     */
    public static String sampleRateKey = "b";
    /**
     * Width and height are read with getInt. If either is missing, the rest of that video line is
     * skipped too.
     */
    public static String widthKey = "c";
    public static String heightKey = "d";
    /**
     * Used by both track kinds: video lines put SPS bytes here and audio lines their config bytes,
     * each as comma-separated decimal numbers.
     */
    public static String configKey = "e";
    /**
     * Read only from video lines, in the same comma-separated form as configKey.
     */
    public static String ppsKey = "f";

    public static byte[] videoHandlerBox = new byte[]{0, 0, 0, 0x2C, 0x68, 0x64,
            0x6C, 0x72, 0, 0, 0, 0, 0, 0, 0, 0, 0x76, 0x69, 0x64, 0x65, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0x56, 0x69, 0x64, 0x65, 0x6F, 0x48, 0x61, 0x6E, 0x64, 0x6C, (byte) 0x65, 0};
    //soundHandlerBox: "soun" handler reference box
    public static byte[] soundHandlerBox = new byte[]{0, 0, 0, 0x2C, 0x68, 0x64,
            0x6C, 0x72, 0, 0, 0, 0, 0, 0, 0, 0, 0x73, 0x6F, 0x75, 0x6E, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0x53, 0x6F, 0x75, 0x6E, 0x64, 0x48, 0x61,
            0x6E, 0x64, 0x6C, (byte) 0x65, 0};
    //vmhdBox: "vmhd" video media header box
    public static byte[] vmhdBox = new byte[]{0, 0, 0, 0x14, 0x76, 0x6D, 0x68,
            0x64, 0, 0, 0, 0x01, 0, 0, 0, 0, 0, 0, 0, 0};
    //smhdBox: "smhd" sound media header box
    public static byte[] smhdBox = new byte[]{0, 0, 0, 0x10, 0x73, 0x6D, 0x68,
            0x64, 0, 0, 0, 0, 0, 0, 0, 0};
    //dinfBox: "dinf" box(data information box) with a single self-contained "url " entry
    public static byte[] dinfBox = new byte[]{0, 0, 0, 0x24, 0x64, 0x69, 0x6E,
            0x66, 0, 0, 0, 0x1C, 0x64, 0x72, 0x65, 0x66, 0, 0, 0, 0, 0, 0, 0x00, 1,
            0, 0, 0, 0x0C, 0x75, 0x72, 0x6C, 0x20, 0, 0, 0, 0x01};
    public static byte[] stsdHeader = new byte[]{0x73, 0x74, 0x73, 0x64, 0, 0,
            0, 0, 0, 0, 0, 1};
    //avc1Entry: Small video "description" box.
    public static byte[] avc1Entry = new byte[]{0x61, 0x76, 0x63, 0x31, 0, 0, 0,
            0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] avcCodecConfig = new byte[]{0, 72, 0, 0, 0, 72, 0, 0, 0, 0, 0, 0, 0, 1, 0, 32, 32, 32, 32,
            32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
            32, 0, 24, -1, -1};
    //avcCExtra: avcC box record header
    public static byte[] avcCExtra = new byte[]{97, 118, 99, 67, 1, 0x42, -128,
            0x1F, -1, -31,};

    public static byte[] avcParams = new byte[]{0, 17, 103, 66, -128, 0x1F,
            (byte) 0xDA, 0x2, 0x20, 0x79, (byte) 0xA6, (byte) 0xA0, (byte) 0xA0, (byte) 0xC0,
            (byte) 0xA0, (byte) 0xDA, 20, 38, (byte) 0xA0
    };


    public static byte[] ppsRecord = new byte[]{0, 4,
            0x68, (byte) 0xce, 6, (byte) 0xe2};
    public static byte[] mp4aEntry = new byte[]{0x6D, 0x70, 0x34, 0x61, 0, 0,
            0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 16, 0, 0};
    //esdsDescriptor: sound ESDS box, that goes before "audioConfigBytes"
    public static byte[] esdsDescriptor = new byte[]{101, 115, 100, 115, 0, 0,
            0, 0, 3, 0x19, 0, 0, 0, 4, 17, 0x40, 21, 0, 3, 0, 0, 1, -28, 96, 0, 1,
            -28, 96, 5};
    //audioDescriptorTags: esds SL config descriptor: tag 6, length 1, predefined 2
    public static byte[] audioDescriptorTags = new byte[]{6, 1, 2};
    public static byte[] audioDescriptorFlags = new byte[]{2, 0x12, 8};
    //paspColrBox: pixel aspect ratio ("pasp") and colour ("colr") boxes
    public static byte[] paspColrBox = new byte[]{0, 0, 0, 0x10, 0x70, 0x61,
            0x73, 0x70, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0x13, 0x63, 0x6F, 0x6C, 0x72,
            0x6E, 0x63, 0x6C, 0x78, 0, 1, 0, 1, 0, 1, 0};
    //stscBox: "stsc" sample-to-chunk box with a single entry of one sample per chunk
    public static byte[] stscBox = new byte[]{0, 0, 0, 0x1C, 0x73, 0x74, 0x73,
            0x63, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1};
}
