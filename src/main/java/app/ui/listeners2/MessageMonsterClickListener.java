/*
 * Click handler for MessageMonsterActivity, with the mode fixed at construction. Mode 0 closes the
 * screen. Any other mode sends feedback through the activity's static sendFeedback.
 */
package app.ui.listeners2;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public final class MessageMonsterClickListener implements View.OnClickListener {
    public final int mode;
    public final MessageMonsterActivity activity;

    public MessageMonsterClickListener(MessageMonsterActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MessageMonsterActivity activity = this.activity;
        // Only mode 0 closes. Every other value passes the activity to sendFeedback.
        switch (mode) {
            case 0:
                MessageMonsterActivity msgMMA = activity;
                msgMMA.finish();
                break;
            default:
                MessageMonsterActivity sendFeedbackMMA = activity;
                MessageMonsterActivity.sendFeedback(sendFeedbackMMA);
                break;
        }
    }
}
