package unnamed;

/**
 * Posted when the user chooses to give every clip the volume just set.
 */
public class ApplyVolumeToAllEvent {
}
