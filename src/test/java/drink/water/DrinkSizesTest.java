/*
 * Drives AddWaterActivity's drink-size list and the EditWaterTypeActivity editor under
 * Robolectric. Robolectric does not launch started activities, so editor builds the editor from
 * the intent AddWaterActivity started for a result. save types the values, taps save and hands the
 * editor's result back to AddWaterActivity by hand, then idles. item, label and text read views by
 * adapter position or id, so a position must be laid out before it is read.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com500.app.R;

import drink.water.data_greendao.DrinkType;
import drink.water.data_greendao.DrinkTypeDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrinkSizesTest {

    /** In edit mode a custom size is added, edited and deleted; the list follows. */
    @Test
    public void customSizeIsAddedEditedAndDeleted() {
        Robo.onboarded(2000);
        AddWaterActivity add = Robolectric.buildActivity(AddWaterActivity.class).setup().get();
        RecyclerView sizes = add.findViewById(R.id.horizontal_recycler_view);
        DrinkTypeDao dao = ((MainApplication) Robo.app()).getDrinkTypeDao();
        add.findViewById(R.id.editDrinkSizesBtn).performClick();
        Robo.idle();
        // Entering edit mode makes the first size's edit button visible.
        assertEquals(View.VISIBLE, item(sizes, 0).findViewById(R.id.editBtn).getVisibility());

        // findViewByPosition returns null for a position that is not laid out, so the list is
        // scrolled and idled before position 8 is tapped. That tap is expected to start the editor
        // for a result.
        sizes.scrollToPosition(8);
        Robo.idle();
        sizes.getLayoutManager().findViewByPosition(8).performClick();
        EditWaterTypeActivity editor = editor(add);
        ((RecyclerView) editor.findViewById(R.id.horizontal_recycler_view)).getChildAt(2)
                .findViewById(R.id.imgView).performClick();
        // The new size is listed first. Its stored volume is the quantity times the water share,
        // 250 × 80 % = 200 ml, while the label keeps the typed 250.
        save(add, editor, "250", "80");
        assertEquals("250 ml (80%)", label(sizes, 0));
        // Ordering by creation time, newest first, yields the size just saved. The image tapped at
        // index 2 is stored as its name.
        DrinkType custom = dao.queryBuilder().orderDesc(DrinkTypeDao.Properties.created).list().get(0);
        assertEquals("glass1.png", custom.getName());
        assertEquals(200f, custom.getVolume(), 0.01f);

        item(sizes, 0).findViewById(R.id.editBtn).performClick();
        editor = editor(add);
        // Editing reopens the editor with the typed quantity and percentage, not with the 200 ml
        // volume.
        assertEquals("250", text(editor, R.id.customQuantityET));
        assertEquals("80", text(editor, R.id.customWaterPercET));
        save(add, editor, "300", "50");
        assertEquals("300 ml (50%)", label(sizes, 0));
        // The row is updated in place under the same id, and its volume becomes 300 × 50 % = 150.
        assertEquals(150f, dao.load(custom.getId()).getVolume(), 0.01f);

        // Edit mode is entered again so that item 0 shows its delete button.
        add.findViewById(R.id.editDrinkSizesBtn).performClick();
        Robo.idle();
        item(sizes, 0).findViewById(R.id.deleteBtn).performClick();
        Robo.idle();
        assertEquals("Drink deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("100 ml", label(sizes, 0));
        // After the deletion, the first row is the 100 ml size and 16 sizes remain in the table.
        assertEquals(16, dao.count());
    }

    /** EditWaterTypeActivity's checks: no image, then an empty, zero or unreadable quantity. */
    @Test
    public void editorRejectsMissingImageOrQuantity() {
        Robo.onboarded(2000);
        EditWaterTypeActivity editor = Robolectric.buildActivity(EditWaterTypeActivity.class).setup().get();
        editor.findViewById(R.id.saveWaterType).performClick();
        assertEquals("Please choose an image", ShadowToast.getTextOfLatestToast());

        ((RecyclerView) editor.findViewById(R.id.horizontal_recycler_view)).getChildAt(0)
                .findViewById(R.id.imgView).performClick();
        for (String quantity : new String[]{"", "0", "abc"}) {
            // Clears earlier toasts so each pass reads only the toast its own click raised;
            // otherwise the first message would satisfy every later check.
            ShadowToast.reset();
            ((EditText) editor.findViewById(R.id.customQuantityET)).setText(quantity);
            editor.findViewById(R.id.saveWaterType).performClick();
            assertEquals(quantity, "Please enter a quantity", ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected saves finishes the editor.
        assertFalse(editor.isFinishing());
    }

    private static EditWaterTypeActivity editor(AddWaterActivity add) {
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        return Robolectric.buildActivity(EditWaterTypeActivity.class, request.intent).setup().get();
    }

    private static void save(AddWaterActivity add, EditWaterTypeActivity editor, String quantity, String perc) {
        ((EditText) editor.findViewById(R.id.customQuantityET)).setText(quantity);
        ((EditText) editor.findViewById(R.id.customWaterPercET)).setText(perc);
        editor.findViewById(R.id.saveWaterType).performClick();
        // Forwards the editor's result code and intent to AddWaterActivity, which would otherwise
        // never see the save.
        shadowOf(add).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Robo.idle();
    }

    private static View item(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String label(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.txtView)).getText().toString();
    }

    private static String text(EditWaterTypeActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }
}
