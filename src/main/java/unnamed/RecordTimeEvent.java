package unnamed;

/** The recording settings changed, so the available recording time is to be shown again. */
public class RecordTimeEvent {
}
