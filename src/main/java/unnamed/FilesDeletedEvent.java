package unnamed;

/** Screenshots were deleted from the result screen; lists reload. */
public class FilesDeletedEvent extends DeleteSuccessEvent {
}
