package unnamed;

/** A screenshot was deleted; lists reload. */
public class DeleteSuccessEvent {
}
