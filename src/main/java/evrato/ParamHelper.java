package evrato;

import android.util.SparseArray;

/**
 * Fills in a bridge request: the method asked for and the type of answer expected.
 */
public final class ParamHelper {
    private ParamHelper() {
    }

    /**
     * Writes into the caller's request; a value already under either key is replaced.
     */
    public static void putCall(int methodId, SparseArray<Object> request, int methodKey, int returnTypeKey, Class<?> returnType) {
        request.put(methodKey, methodId);
        request.put(returnTypeKey, returnType);
    }
}
