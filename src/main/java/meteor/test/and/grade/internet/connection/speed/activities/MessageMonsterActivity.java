/*
 * Collects written feedback from the user, optionally with a star rating, and hands it to an email
 * app through a system chooser. onCreate picks a mode from the launching intent: rating mode when
 * a RATING_VALUE extra is present, otherwise category mode with radio options. The static
 * sendFeedback validates the text, builds the subject and body for the current mode, and starts
 * the chooser with request code 100. onActivityResult thanks the user when that code comes back.
 * sendingFlag and the progress bar are set by sendFeedback and cleared by onPostResume, so only
 * one send can start per resume.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.map2.MonsterPreferences;
import app.ui.Analytics;
import app.ui.listeners.SearchTextWatcher;
import app.ui.listeners2.BaseDrawerActivity;
import app.ui.listeners2.EditorActionHandler;
import app.ui.listeners2.FocusClickListener;
import app.ui.listeners2.MessageMonsterClickListener;

import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.atomic.AtomicBoolean;

import monster.RatingStarListener;

import meteor.test.and.grade.internet.connection.speed.R;

import insets.EdgeToEdgeHelper;

public class MessageMonsterActivity extends BaseDrawerActivity {

    public EditText feedbackInput;
    public ProgressBar progressBar;

    public RadioGroup feedbackOptions;
    /**
     * Filled only in rating mode and left null in category mode; index i holds the star for rating
     * i + 1.
     */
    public ImageButton[] ratingStars;

    // guards against sending the same feedback more than once
    public final AtomicBoolean sendingFlag = new AtomicBoolean(false);

    /**
     * Set once in onCreate and read by sendFeedback to choose between the rating subject and body
     * and the radio-category subject.
     */
    public boolean isRatingMode = false;
    /**
     * Taken from the RATING_VALUE extra, or DEFAULT_RATING (0) when the extra lacks an int; it
     * also decides how many stars start filled.
     */
    public int ratingValue = 0;
    public static final int DEFAULT_RATING = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_monster);
        EdgeToEdgeHelper.applyEdgeToEdge(findViewById(R.id.activity_message_monster));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMessageMonsterActivity);
        toolbar.setTitle(R.string.message_monster);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The navigation button and the send button share one listener class and differ only in
        // the second argument, 0 here and 1 below.
        toolbar.setNavigationOnClickListener(new MessageMonsterClickListener(this, 0));

        TextView title = (TextView) findViewById(R.id.titleMessageMonster);
        TextView body = (TextView) findViewById(R.id.bodyMessageMonster);
        LinearLayout ratingStarLayout = (LinearLayout) findViewById(R.id.layoutStars);
        ImageButton sendButton = (ImageButton) findViewById(R.id.btSendFeedback);
        feedbackInput = (EditText) findViewById(R.id.etFeedback);
        progressBar = (ProgressBar) findViewById(R.id.pbActivityIndicator);
        feedbackOptions = (RadioGroup) findViewById(R.id.rgFeedbackOptions);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewMessageMonster);

        feedbackInput.addTextChangedListener(new SearchTextWatcher(this, scrollView));
        feedbackInput.setOnEditorActionListener(new EditorActionHandler(this, 0));
        sendButton.setOnClickListener(new MessageMonsterClickListener(this, 1));
        sendButton.setOnFocusChangeListener(new FocusClickListener());

        Intent intent = getIntent();

        // Rating mode needs only the extra's key; its value is read further down.
        if (intent.hasExtra("RATING_VALUE")) {
            isRatingMode = true;
            ratingStarLayout.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(R.string.message_monster_header_vote));
            ratingValue = intent.getIntExtra("RATING_VALUE", DEFAULT_RATING);
            // INVISIBLE keeps the radio group's space in the layout, while the body text is GONE
            // and gives up its space.
            feedbackOptions.setVisibility(View.INVISIBLE);
            body.setVisibility(View.GONE);
            feedbackInput.setHint(getResources().getString(R.string.message_monster_hint_vote));
            ratingStars = new ImageButton[]{
                    (ImageButton) findViewById(R.id.ratingStar1),
                    (ImageButton) findViewById(R.id.ratingStar2),
                    (ImageButton) findViewById(R.id.ratingStar3),
                    (ImageButton) findViewById(R.id.ratingStar4),
                    (ImageButton) findViewById(R.id.ratingStar5)
            };

            for (int i = 0; i < ratingStars.length; i++) {
                ImageButton star = ratingStars[i];
                // Stars with index below ratingValue are filled; e.g. ratingValue 3 fills indices
                // 0–2 and leaves 3–4 empty, 0 leaves all five empty and anything above 5 fills all
                // five.
                star.setImageResource(i < ratingValue ? R.drawable.star_fill : R.drawable.star_empty);
                // Ratings are 1-based, so each star's listener gets a value from 1 to 5.
                int selectedRating = i + 1;
                star.setOnClickListener(new RatingStarListener(selectedRating, 1, this));
            }
        } else {
            ratingStarLayout.setVisibility(View.GONE);
            body.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(R.string.message_monster_header));

            // This extra only preselects the idea option; the user can still change it before
            // sending.
            if (intent.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS")) {
                RadioButton chooseIdeaOption = (RadioButton) findViewById(R.id.rbIdea);
                chooseIdeaOption.setChecked(true);
            }
        }
    }

    public static void sendFeedback(MessageMonsterActivity target) {
        String feedbackText = target.feedbackInput.getText().toString();

        // Empty text returns before sendingFlag is touched, so a later valid attempt can still
        // send.
        if (feedbackText.isEmpty()) {
            target.feedbackInput.requestFocus();
            target.feedbackInput.setError(target.getResources().getString(R.string.please_write_something));
            return;
        }

        // getAndSet returns false only for the first call after a reset, so repeated taps before
        // onPostResume do nothing.
        if (target.sendingFlag.getAndSet(true) == false) {
            target.progressBar.setVisibility(View.VISIBLE);

            String feedbackTitle = null;

            if (target.isRatingMode) {
                Analytics.INSTANCE.trackEvent(
                        "message_monster_activity",
                        "monster_dialog_rate",
                        "user_has_rated",
                        target.ratingValue
                );
                MonsterPreferences.getInstance().getPreferences().edit()
                        .putBoolean("pref_monster_dialog_rated", true).apply();
                feedbackTitle = "Meteor - rating";
                // The rating is put in front of the user's text, e.g. rating 4 gives "Rating
                // value: 4" followed by a newline and the message.
                feedbackText = "Rating value: " + String.valueOf(target.ratingValue) + "\n" + feedbackText;
            } else {
                // If no radio button is checked this returns -1, which matches no option and falls
                // through to the generic feedback subject.
                int selectedOption = target.feedbackOptions.getCheckedRadioButtonId();

                if (selectedOption == R.id.rbBug)
                    feedbackTitle = "Meteor - bug";
                else if (selectedOption == R.id.rbImprove)
                    feedbackTitle = "Meteor - improvement";
                else if (selectedOption == R.id.rbIdea)
                    feedbackTitle = "Meteor - idea for feature";
                else
                    feedbackTitle = "Meteor - feedback";
            }

            Intent intent = null;

            if (feedbackText != null && !feedbackText.isEmpty()) {
                intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO); // this makes it ONLY open email client
                intent.setData(Uri.parse("mailto:")); // this makes it ONLY open email client

                intent.putExtra(Intent.EXTRA_SUBJECT, feedbackTitle);
                intent.putExtra(Intent.EXTRA_TEXT, feedbackText);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});

                Intent chooserIntent = Intent.createChooser(intent, target.getString(R.string.email_chooser_title));

                // When no activity can handle the chooser, a toast is shown instead; sendingFlag
                // stays set and the bar stays visible until the next onPostResume.
                if (chooserIntent.resolveActivity(target.getPackageManager()) != null)
                    target.startActivityForResult(chooserIntent, 100);
                else
                    Toast.makeText(target, target.getString(R.string.no_email_app_installed), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The thank-you is shown for any result code, including a cancelled chooser.
        if (requestCode == 100) {
            View viewForSnack = findViewById(R.id.activity_message_monster);
            String messageToDisplay = getString(R.string.thanks_for_feedback);

            // Falls back to a Toast when the root view, which the Snackbar needs as its anchor,
            // cannot be found.
            if (viewForSnack != null) {
                Snackbar.make(viewForSnack, messageToDisplay, Snackbar.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, messageToDisplay, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();

        // Runs every time the activity resumes, including the return from the email chooser, so
        // the flag and the progress bar are reset for another send.
        sendingFlag.set(false);
        progressBar.setVisibility(View.GONE);
    }
}
