/*
 * Posted with a delay by StartupCallback; when it runs, it shows the monster badge only if the
 * speed test is still READY, so a test started in the meantime suppresses it.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

public final class ReadyCheckRunnable implements Runnable {
    public final StartupCallback owner;

    public ReadyCheckRunnable(StartupCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MainActivity activity = owner.activity;
        if (activity.testState == MainActivity.SpeedTestState.READY) {
            activity.monsterView.show();
        }
    }
}
