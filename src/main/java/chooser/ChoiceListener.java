package chooser;

/**
 * Called when an app that was dragged out of the chooser's chosen slots has landed back in the
 * grid, so the choice can be applied.
 */
public interface ChoiceListener {
    void onChosen();
}
