package listeners;

/**
 * Marks an activity that hosts the monster's dialogs; RatingStarListener checks its context against it.
 */
public interface ActivityHost {
}
