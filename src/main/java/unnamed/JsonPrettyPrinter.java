/*
 * Formats JSON output by writing separators, brackets and indentation through a JsonGenerator's
 * raw-write methods, which the generator calls at each structural point. Objects and arrays each
 * hand line breaks to an Indenter. By default arrays stay on one line with single spaces, while
 * objects break lines with two spaces per nesting level. nestingLevel is shared state that grows
 * on each start call and shrinks on each end call, but only for non-inline indenters, so start and
 * end calls must pair up.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;

public class JsonPrettyPrinter
        implements Serializable, PrettyPrinter
{
    /**
     * Default separator written between root-level values: a single space.
     */
    public static final SerializedString2 DEFAULT_INDENT = new SerializedString2(" ");

    /**
     * Interface for determining "physical" indentation points,
     * objects that calculate indentation to add after a linefeed,
     * and usually also system-specific linefeed.
     */
    public interface Indenter
    {
        /**
         * level is the current nesting depth; an inline indenter may ignore it.
         */
        void writeIndentation(JsonGenerator jg, int level);
        boolean isInline();
    }

    /**
     * Writes one space whatever the level. Because it reports itself as inline, it keeps
     * nestingLevel from changing.
     */
    public static class FlatIndenter implements Indenter, Serializable
    {
        public static FlatIndenter SPACE_INSTANCE = new FlatIndenter();
        @Override
        public void writeIndentation(JsonGenerator jg, int level) {
            jg.writeRaw(' ');
        }
        @Override
        public boolean isInline() { return true; }
    }

    public static class LfIndenter implements Indenter, Serializable {
        public static LfIndenter LF_INDENTER = new LfIndenter();

        final static String lineSeparator;
        static {
            String ls = null;
            try {
                ls = System.getProperty("line.separator");
            } catch (Throwable t) { }
            // Falls back to a line feed when the property is absent or cannot be read.
            lineSeparator = (ls == null) ? "\n" : ls;
        }

        final static int SPACE_COUNT = 64;
        static final char[] SPACES = new char[SPACE_COUNT];
        static {
            Arrays.fill(SPACES, ' ');
        }

        /**
         * Writes a line break, then two spaces per level in chunks of at most 64. For example,
         * level 3 gives 6 spaces, and level 40 gives 80 spaces written as 64 and then 16.
         */
        @Override
        public void writeIndentation(JsonGenerator jg, int level)
        {
            jg.writeRaw(lineSeparator);
            if (level > 0) {
                level += level; // 2 spaces per level
                while (level > SPACE_COUNT) {
                    jg.writeRaw(SPACES, 0, SPACE_COUNT);
                    level -= SPACE_COUNT;
                }
                jg.writeRaw(SPACES, 0, level);
            }
        }

        @Override
        public boolean isInline() { return false; }
    }

    /**
     * By default, arrays stay on one line and objects get line feeds
     * with 2-space indentation.
     */
    protected Indenter arrayIndenter = FlatIndenter.SPACE_INSTANCE;
    protected Indenter objectIndenter = LfIndenter.LF_INDENTER;

    /**
     * Separator written between root-level values; null writes none.
     */
    protected final SerializedString rootSeparator;

    /**
     * True writes " : " between a field name and its value; false writes a bare colon.
     */
    protected boolean spacesAroundColon = true;

    /**
     * Not serialized, so a deserialized printer starts again at depth 0.
     */
    protected transient int nestingLevel = 0;

    public JsonPrettyPrinter() {
        this(DEFAULT_INDENT);
    }

    /**
     * @param rootSeparator Separator String to use, if any, between root-level values;
     *   {@code null} writes nothing
     */
    public JsonPrettyPrinter(SerializedString rootSeparator) {
        this.rootSeparator = rootSeparator;
    }

    @Override
    public void writeRootValueSeparator(JsonGenerator jg)
    {
        if (rootSeparator != null) {
            jg.writeRaw(rootSeparator);
        }
    }

    @Override
    public void writeStartObject(JsonGenerator jg)
    {
        jg.writeRaw('{');

        if (!objectIndenter.isInline()) {
            nestingLevel++;
        }
    }

    @Override
    public void beforeObjectEntries(JsonGenerator jg)
    {
        objectIndenter.writeIndentation(jg, nestingLevel);
    }

    @Override
    public void writeObjectFieldValueSeparator(JsonGenerator jg)
    {
        if (spacesAroundColon) {
            jg.writeRaw(" : ");
        } else {
            jg.writeRaw(':');
        }
    }

    @Override
    public void writeObjectEntrySeparator(JsonGenerator jg)
    {
        jg.writeRaw(',');
        objectIndenter.writeIndentation(jg, nestingLevel);
    }

    /**
     * The level drops before the closing indentation so the brace lines up with the line that
     * opened the object. With no entries a single space is written instead, giving "{ }".
     */
    @Override
    public void writeEndObject(JsonGenerator jg, int nrOfEntries)
    {
        if (!objectIndenter.isInline()) {
            --nestingLevel;
        }
        if (nrOfEntries > 0) {
            objectIndenter.writeIndentation(jg, nestingLevel);
        } else {
            jg.writeRaw(' ');
        }
        jg.writeRaw('}');
    }

    /**
     * Follows the same pairing as objects. With the default inline array indenter the level stays
     * put, and values are separated by ", ".
     */
    @Override
    public void writeStartArray(JsonGenerator jg)
    {
        if (!arrayIndenter.isInline()) {
            nestingLevel++;
        }
        jg.writeRaw('[');
    }

    @Override
    public void beforeArrayValues(JsonGenerator jg)
    {
        arrayIndenter.writeIndentation(jg, nestingLevel);
    }

    @Override
    public void writeArrayValueSeparator(JsonGenerator jg)
    {
        jg.writeRaw(',');
        arrayIndenter.writeIndentation(jg, nestingLevel);
    }

    @Override
    public void writeEndArray(JsonGenerator jg, int nrOfValues)
    {
        if (!arrayIndenter.isInline()) {
            --nestingLevel;
        }
        if (nrOfValues > 0) {
            arrayIndenter.writeIndentation(jg, nestingLevel);
        } else {
            jg.writeRaw(' ');
        }
        jg.writeRaw(']');
    }
}
