package choice;

import performance.AppEntry;

/**
 * An app of the performance config with the user's choice of it: whether it is chosen and at
 * which position (-1 when none is saved).
 */
public final class ChoiceState {

  public AppEntry app;

  public boolean selected;

  public int position;
}
