/*
 * Walks the notes path: from the profile tab's note count to the books with notes, then to one
 * book's notes. It deletes one note, edits the remark of another, and checks that the count on the
 * profile tab drops. root and row find views by their visible text, so the test depends on the
 * seeded texts rather than on row positions.
 */
package com.norsavik.android.sfreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavik.android.sfreader.AppTestBase;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.account.note.ZQModifyUserNoteActivity;
import com.norsavik.android.sfreader.ui.ZQMainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class MyNoteTest extends AppTestBase {

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The list row that holds the given text. */
    static View row(Activity a, String text) {
        View v = findText(root(a), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void aDeletedNoteLeavesTheDetailAndTheCountAndAnEditedRemarkIsKept() throws Exception {
        final ZQMainActivity main = openTab(4);
        waitUntil("the note count", () -> ((TextView) main.findViewById(R.id.zqAccountUserNoteNumber)).getText().toString().equals("2条"));
        tap(main.findViewById(R.id.zqAccountUserNoteNumberLayout));
        final MyNoteListActivity list = startNext(main, MyNoteListActivity.class);
        waitUntil("the books with notes", () -> findText(root(list), "职场沟通课") != null);
        tap(row(list, "职场沟通课"));
        final MyNoteDetailActivity detail = startNext(list, MyNoteDetailActivity.class);
        waitUntil("the notes of the book", () -> findText(root(detail), "会后要有人跟进。") != null);

        tap(row(detail, "会后要有人跟进。").findViewById(R.id.bookMarkDeleteBtn));
        tap(inDialog(R.id.common_dialog_ok));
        waitUntil("the note to leave", () -> findText(root(detail), "会后要有人跟进。") == null);
        assertNotNull(findText(root(detail), "汇报先说结论，再讲依据。"));

        tap(row(detail, "汇报先说结论，再讲依据。").findViewById(R.id.bookMarkEditBtn));
        ZQModifyUserNoteActivity edit = startNext(detail, ZQModifyUserNoteActivity.class);
        EditText input = (EditText) findText(root(edit), "周会用得上");
        input.setText("周会和月会都用得上");
        // The save is reached by passing a menu item with id 1 straight to the options handler.
        edit.onOptionsItemSelected(new RoboMenuItem(1));
        waitUntil("the remark to be saved", edit::isFinishing);
        // The edit screen's own result code and intent are carried back by hand.
        shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil("the new remark", () -> findText(root(detail), "周会和月会都用得上") != null);
        // Splitting on the remark and subtracting one counts its copies, so "a x b" split on x
        // gives 2 parts, which is one copy; the test needs exactly one.
        assertEquals(1, serverPost("qryBookNoteDetailList.do", "account=13800000002&noteId=3").split("周会和月会都用得上").length - 1);

        detail.finish();
        list.finish();
        // The dashboard's count changes only after a result reaches main, so a canceled one is
        // delivered.
        shadowOf(main).receiveResult(list.getIntent(), Activity.RESULT_CANCELED, null);
        waitUntil("the new note count", () -> ((TextView) main.findViewById(R.id.zqAccountUserNoteNumber)).getText().toString().equals("1条"));
    }
}
