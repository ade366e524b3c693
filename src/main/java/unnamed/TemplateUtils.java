package unnamed;

/**
 * A template id that names no drawable (0 or below) is a missing template. A template that is
 * there draws the whole collage as one joined shape, whose cell edges cannot be dragged.
 */
public class TemplateUtils {

    /**
     * Zero and negative ids count as missing, NO_TEMPLATE (-1) among them.
     */
    public static boolean isTemplateMissing(int templateId) {
        return templateId <= 0;
    }

    public static boolean isJoinShape(int templateId) {
        return !isTemplateMissing(templateId);
    }
}
