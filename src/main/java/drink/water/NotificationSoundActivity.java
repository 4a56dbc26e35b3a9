/*
 * Hosts the notification sound dialog: start() launches this activity from any context, and
 * onCreate sets a layout and opens the dialog with the stored sound, leaving the dialog to close
 * the screen.
 */
package drink.water;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com500.app.R;

import drink.water.dialog.NotificationSoundDialog;

public class NotificationSoundActivity extends AppCompatActivity {

    public static void start(final Context context) {
        Intent starter = new Intent(context, NotificationSoundActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shares the weekdays layout with FrequencyActivity as the content shown behind the
        // dialog.
        setContentView(R.layout.activity_weekdays);
        // The dialog finishes this activity when it closes.
        NotificationSoundDialog.open(this, WaterUtils.getNotificationSound(this));
    }
}
