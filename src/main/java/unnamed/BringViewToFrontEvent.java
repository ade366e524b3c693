package unnamed;

/** The floating controls are to be put on top of other overlays again. */
public class BringViewToFrontEvent {
}
