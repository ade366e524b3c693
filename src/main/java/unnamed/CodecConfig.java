package unnamed;

/**
 * The floating controller's codec settings that ScreenRecorderApp keeps; no code sets any yet.
 */
public class CodecConfig {
}
