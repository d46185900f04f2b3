/*
 * Abstract AppCompat base that exposes one public MonsterAnimationView field to its subclasses.
 */
package app.ui.listeners2;

import androidx.appcompat.app.AppCompatActivity;

import app.widget.MonsterAnimationView;

public abstract class BaseDrawerActivity extends AppCompatActivity {
    public MonsterAnimationView actionBarController;
}
