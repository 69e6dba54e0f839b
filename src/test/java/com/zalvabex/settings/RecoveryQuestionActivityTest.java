/*
 * Checks RecoveryQuestionActivity. Tapping the question text opens a list dialog, and picking an
 * entry shows that question and clears the typed answer. Save stores the question index and the
 * answer through LockPreferences and closes the screen, while a blank answer is refused with an
 * error and skip closes without storing.
 */
package com.zalvabex.settings;

import android.app.Application;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.util.LockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RecoveryQuestionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setupActivity runs create, start and resume and returns the resumed activity.
     */
    private RecoveryQuestionActivity open() {
        // The PIN recovery row of the settings screen opens it.
        return Robolectric.setupActivity(RecoveryQuestionActivity.class);
    }

    @Test
    public void pickedQuestionAndAnswerAreSaved() {
        RecoveryQuestionActivity activity = open();
        EditText answer = (EditText) activity.findViewById(R.id.recovery_answer_edit_text);
        // Text typed before a question is picked shows that a new pick clears the answer.
        answer.setText("old");
        activity.findViewById(R.id.recovery_question_text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third entry of the security_questions array, with position and id both 2; null
        // stands for the clicked view.
        dialog.getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        String[] questions = app.getResources().getStringArray(R.array.security_questions);
        assertEquals(questions[2], ((TextView) activity.findViewById(R.id.recovery_question_text)).getText().toString());
        assertEquals("", answer.getText().toString());
        assertFalse(dialog.isShowing());

        answer.setText("Rex");
        activity.findViewById(R.id.recovery_save).performClick();
        // The stored question number is the list position picked, 2.
        assertEquals(2, LockPreferences.getSecurityQuestionNumber(app, 0));
        assertEquals("Rex", LockPreferences.getSecurityAnswer(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankAnswerIsRefusedAndSkipCloses() {
        RecoveryQuestionActivity activity = open();
        ((EditText) activity.findViewById(R.id.recovery_answer_edit_text)).setText("  \t");
        activity.findViewById(R.id.recovery_save).performClick();
        assertEquals("Answer not set", ((TextInputLayout) activity.findViewById(R.id.recovery_answer)).getError().toString());
        // The stored answer stays "emptyAnswerAAA", so the refused save wrote nothing.
        assertEquals("emptyAnswerAAA", LockPreferences.getSecurityAnswer(app));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.recovery_skip).performClick();
        assertTrue(activity.isFinishing());
        // Skip closes the screen and also leaves the stored answer unchanged.
        assertEquals("emptyAnswerAAA", LockPreferences.getSecurityAnswer(app));
    }
}
