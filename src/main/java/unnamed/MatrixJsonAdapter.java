/*
 * Gson adapter that writes an android Matrix as a JSON array of its nine values, in the order
 * getValues returns them. It rebuilds a Matrix by reading each element as a float and passing the
 * array to setValues.
 */
package unnamed;

import android.graphics.Matrix;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MatrixJsonAdapter implements JsonDeserializer<Matrix>, JsonSerializer<Matrix> {
    @Override
    public Matrix deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return deserializeMatrix(json, type, context);
    }

    @Override
    public JsonElement serialize(Matrix src, Type type, JsonSerializationContext context) {
        return serializeMatrix(src, type, context);
    }

    public JsonElement serializeMatrix(Matrix src, Type type, JsonSerializationContext context) {
        float[] values = new float[9];
        src.getValues(values);

        JsonArray array = new JsonArray();
        for (float value : values) {
            array.add(value);
        }

        return array;
    }

    public Matrix deserializeMatrix(JsonElement json, Type type, JsonDeserializationContext context) {

        Matrix matrix = new Matrix();
        JsonArray array = json.getAsJsonArray();
        // The array length follows the JSON, so input should be the nine values serializeMatrix
        // writes.
        float[] values = new float[array.size()];

        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsJsonPrimitive().getAsFloat();
        }

        matrix.setValues(values);
        return matrix;
    }
}
