/*
 * Shows the password-recovery screen. If a security answer is stored, it displays the chosen
 * question, focuses the answer field and opens the soft keyboard; otherwise it hides the recovery
 * group and shows the no-question message. The reset button checks the typed answer and calls
 * ResetPasswordListener only on a match, while the close button hides the keyboard and calls
 * CloseListener. Both listeners must be set before the buttons are used, because onClick calls
 * them without a null check.
 */
package com.zalvabex.userinterface.customviews;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.talvelor.library.util.AndroidVersions;
import com.talvelor.library.util.OverlayParams;
import com.zalvabex.settings.layout.SettingsManager;

public class SecurityQuestionLayout extends FrameLayout implements View.OnClickListener {

    private ResetPasswordListener resetListener;
    private CloseListener closeListener;
    private EditText answerEdit;
    private Button resetButton;
    private ImageView closeButton;
    private TextView questionText;

    public void setResetPasswordListener(ResetPasswordListener listener) {
        resetListener = listener;
    }

    public void setCloseButtonListener(CloseListener listener) {
        closeListener = listener;
    }

    /**
     * Inflation runs inside the constructor, so every child view exists as soon as the object is
     * created.
     */
    public SecurityQuestionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListeners();
    }

    private void setupListeners() {
        inflateContent();
        if (AndroidVersions.supportsImmersiveMode()) setSystemUiVisibility(OverlayParams.getImmersiveUiFlags());
    }

    private void inflateContent() {
        inflate(getContext(), R.layout.layout_security_question, this);
        closeButton = findViewById(R.id.recovery_close);
        closeButton.setOnClickListener(this);
        // resetButton and answerEdit are assigned only on this branch; without a stored answer
        // they stay null, and onClick can only match the close button.
        if (SettingsManager.getInstance().hasSecurityAnswer()) {
            setupAnswerInput();
        } else {
            findViewById(R.id.security_recover_group).setVisibility(GONE);
            findViewById(R.id.recovery_no_question).setVisibility(VISIBLE);
        }

    }

    private void setupAnswerInput() {
        answerEdit = findViewById(R.id.recovery_answer_edit_text);
        questionText = findViewById(R.id.question_text_view);
        // The stored question number is used directly as an index into the security_questions
        // array, so it must fall within that array's range.
        questionText.setText(getContext().getResources().getStringArray(R.array.security_questions)[SettingsManager.getInstance().getSecurityQuestionNumber()]);
        resetButton = findViewById(R.id.reset_pin_button);
        resetButton.setOnClickListener(this);

        answerEdit.setFocusableInTouchMode(true);
        answerEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        answerEdit.requestFocus();
        // The keyboard is requested for the field and then also forced through a toggle.
        imm.showSoftInput(answerEdit,InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v == resetButton) {
            // An empty or missing answer is ignored with no error shown. A wrong answer gets its
            // error from checkAnswer and leaves the keyboard open.
            if (answerEdit != null && answerEdit.getText() != null && !answerEdit.getText().toString().isEmpty()) {
                if (checkAnswer(answerEdit.getText().toString())) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    resetListener.onReset();

                }
            }
        } else if (v == closeButton) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            closeListener.onClose();
        }


    }

    public boolean checkAnswer(String answer) {
        // Compares ignoring case but without trimming: "Blue" matches a stored "blue", while "blue
        // " with a trailing space does not.
        boolean correct = answer.equalsIgnoreCase(SettingsManager.getInstance().getSecurityAnswer());
        // On a mismatch the error is shown on the TextInputLayout, and the method still returns
        // false to the caller.
        if (!correct) {
            ((TextInputLayout) findViewById(R.id.recovery_answer)).setError("Wrong Answer");
        }
        return correct;
    }

    public interface ResetPasswordListener {
        void onReset();
    }

    public interface CloseListener {
        void onClose();
    }
}
