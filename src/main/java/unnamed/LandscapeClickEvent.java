package unnamed;

/** A floating-menu action that opens a screen was tapped in landscape. */
public class LandscapeClickEvent {
}
