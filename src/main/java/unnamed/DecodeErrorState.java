package unnamed;

/**
 * Holds the code of the last decode failure per thread (e.g. 777 out of memory). Each thread
 * reads only its own value, which is null until set.
 */
public class DecodeErrorState {
    public static ThreadLocal<Integer> errorCode = new ThreadLocal<Integer>();
}
