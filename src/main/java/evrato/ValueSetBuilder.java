/*
 * Values are put by int key into one SparseArray through chained calls, and build() hands out a
 * Built view over a clone of it. Its typed getters turn a missing or wrongly typed key into false,
 * 0 or null. defaultInvoker answers requests in the same way: it reads the Class stored under the
 * return-type key and returns that type's zero value. EMPTY is one shared Built over an empty
 * array.
 */
package evrato;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

/**
 * Builds the value sets passed across the ad SDK bridge: values by int key in a SparseArray.
 */
public class ValueSetBuilder {
    /** Key under which a request names the return type it expects. */
    private static final int RETURN_TYPE_KEY = -99999985;

    public static final ValueSet EMPTY = new Built(new SparseArray<Object>());

    /** Answers a bridge request nobody handled with the empty value of the type asked for. */
    public static final Object defaultInvoker = new Invoker() {
        @Override
        public Object apply(SparseArray<Object> request) {
            // A request without this key gives null here, matches no branch below and gets null
            // back; one holding Integer.class gets a boxed 0.
            Object type = request.get(RETURN_TYPE_KEY);
            if (type == boolean.class || type == Boolean.class) {
                return false;
            }
            if (type == int.class || type == Integer.class) {
                return 0;
            }
            if (type == long.class || type == Long.class) {
                return 0L;
            }
            if (type == float.class || type == Float.class) {
                return 0f;
            }
            if (type == double.class || type == Double.class) {
                return 0d;
            }
            return null;
        }
    };

    public final SparseArray<Object> array;

    public ValueSetBuilder(SparseArray<Object> array) {
        // A null array is swapped for an empty one, so the put methods never work on null.
        this.array = array == null ? new SparseArray<Object>() : array;
    }

    public static ValueSetBuilder create() {
        return new ValueSetBuilder(new SparseArray<Object>());
    }

    public ValueSetBuilder putBoolean(int key, boolean value) {
        array.put(key, value);
        return this;
    }

    public ValueSetBuilder putInt(int key, int value) {
        array.put(key, value);
        return this;
    }

    public ValueSet build() {
        // The clone keeps later puts on this builder out of the built set, so one builder can
        // build several sets.
        return new Built(array.clone());
    }

    public interface Invoker {
        Object apply(SparseArray<Object> request);
    }

    /** A built value set; missing or mistyped values read as false, 0 or null. */
    public static final class Built implements ValueSet {
        private final SparseArray<Object> values;

        Built(SparseArray<Object> values) {
            this.values = values;
        }

        @Override
        public boolean booleanValue(int key) {
            Object v = values.get(key);
            return v instanceof Boolean && (Boolean) v;
        }

        @Override
        public int intValue(int key) {
            Object v = values.get(key);
            // Any Number is narrowed: a stored 2.9f reads as 2, and a Long of 5000000000 wraps to
            // 705032704.
            return v instanceof Number ? ((Number) v).intValue() : 0;
        }

        @Override
        public float floatValue(int key) {
            Object v = values.get(key);
            return v instanceof Number ? ((Number) v).floatValue() : 0f;
        }

        @Override
        public double doubleValue(int key) {
            Object v = values.get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : 0d;
        }

        @Override
        public String stringValue(int key) {
            Object v = values.get(key);
            return v instanceof String ? (String) v : null;
        }

        @Override
        public <T> T objectValue(int key, Class<T> type) {
            Object v = values.get(key);
            // isInstance is false for null and for primitive classes such as int.class, so those
            // calls return null.
            return type.isInstance(v) ? type.cast(v) : null;
        }

        @Override
        public SparseArray<Object> sparseArray() {
            // The backing array itself is returned, so writes to it change this set; for EMPTY
            // they would reach every user of it.
            return values;
        }
    }
}
