/*
 * Opens a screen whose only work is to set its layout and then show the weekdays dialog at once.
 * The static start method launches it from any Context.
 */
package drink.water;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com500.app.R;

import drink.water.dialog.WeekdaysDialog;

public class WeekdaysActivity extends AppCompatActivity {

    public static void start(final Context context) {
        Intent starter = new Intent(context, WeekdaysActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weekdays);
        WeekdaysDialog.showDialog(this);
    }
}
