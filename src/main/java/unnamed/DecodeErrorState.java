package unnamed;

/**
 * Holds an id per thread. Each thread reads only its own value, which is null until set.
 */
public class DecodeErrorState {
    public static ThreadLocal<Integer> currentId = new ThreadLocal<Integer>();
}
