package unnamed;

import com.jalralin.graphicproc.graphicsitems.BaseItem;

/**
 * Makes a turning item stick at the right angles (0, 90, 180, 270): while the item is within
 * ATTACH_DEGREES of one, a turn step that would leave it is held back until the turn gathered
 * since it stuck passes RELEASE_DEGREES; a step that brings it near one lands it exactly there.
 */
public class AttachRotateController {
    static final float ATTACH_DEGREES = 5f;
    static final float RELEASE_DEGREES = 10f;

    private boolean attached;
    private float heldDelta;

    public boolean isAttached() {
        return attached;
    }

    /**
     * Returns the turn (degrees) to apply for the finger's turn of delta.
     */
    public float adjustAngle(BaseItem item, float delta) {
        float current = normalize(item.getRelativeRotation());
        if (attached) {
            heldDelta += delta;
            // While the held turn stays under RELEASE_DEGREES in either direction, the item does
            // not move.
            if (Math.abs(heldDelta) < RELEASE_DEGREES) {
                return 0f;
            }
            attached = false;
            // The whole held turn is given back at once. For example, three 3.5 degree steps
            // release 10.5.
            float release = heldDelta;
            heldDelta = 0f;
            return release;
        }
        float target = normalize(current + delta);
        // Worked example: a target of 87 rounds to 90, which is 3 away, so it snaps. A target of
        // 355 rounds to 360, which is 5 away, so it also snaps.
        float nearest = Math.round(target / 90f) * 90f;
        if (Math.abs(target - nearest) <= ATTACH_DEGREES) {
            attached = true;
            heldDelta = 0f;
            return nearest - current;
        }
        return delta;
    }

    private static float normalize(float degrees) {
        float d = degrees % 360f;
        return d < 0 ? d + 360f : d;
    }
}
