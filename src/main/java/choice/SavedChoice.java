package choice;

/**
 * A row of the app_choice table: an app's name and its chosen position.
 */
public final class SavedChoice {

  public final String name;

  public final int position;

  public SavedChoice(String name, int position) {
    this.name = name;
    this.position = position;
  }
}
