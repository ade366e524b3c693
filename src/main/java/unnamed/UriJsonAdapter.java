/*
 * Gson adapter that stores a Uri as its string form and rebuilds it with Uri.parse, so a Uri field
 * round-trips as one JSON string instead of an object.
 */
package unnamed;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UriJsonAdapter implements JsonDeserializer<Uri>, JsonSerializer<Uri> {
    @Override
    public Uri deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return deserializeUri(json, type, context);
    }

    @Override
    public JsonElement serialize(Uri src, Type type, JsonSerializationContext context) {
        return serializeUri(src, type, context);
    }

    /**
     * The stored text is parsed back as-is, giving a Uri with the original string form.
     */
    public Uri deserializeUri(JsonElement json, Type type, JsonDeserializationContext context) {
        return Uri.parse(json.getAsString());
    }

    public JsonElement serializeUri(Uri src, Type type, JsonSerializationContext context)
    {
        return new JsonPrimitive(src.toString());
    }
}
