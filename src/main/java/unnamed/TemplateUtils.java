package unnamed;

/**
 * A template id that names no drawable (0 or below) is a missing template.
 */
public class TemplateUtils {

    public static boolean isTemplateMissing(int templateId) {
        return templateId <= 0;
    }
}
