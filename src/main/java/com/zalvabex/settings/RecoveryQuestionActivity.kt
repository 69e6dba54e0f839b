/*
 * Lets the user pick a recovery question from the security_questions array and enter its answer,
 * keeping both in SettingsManager. onCreate loads the stored question index and any saved answer.
 * Tapping the question opens a single-choice dialog that updates selectedIndex, and saveAnswer
 * writes the pair only when the answer is not blank.
 */
package com.zalvabex.settings

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.elio.lock.screen.R
import com.zalvabex.settings.layout.SettingsManager

class RecoveryQuestionActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Index into choices of the shown question. It is loaded from SettingsManager and changed by
     * the dialog, so it must stay within the array's bounds.
     */
    var selectedIndex = 0

    lateinit var questionTextView: TextView

    lateinit var answerEditText: EditText

    lateinit var saveButton: Button

    lateinit var skipButton: Button

    lateinit var choices: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery_question)
        choices = resources.getStringArray(R.array.security_questions)
        saveButton = findViewById(R.id.recovery_save)
        skipButton = findViewById(R.id.recovery_skip)
        questionTextView = findViewById(R.id.recovery_question_text)
        answerEditText = findViewById(R.id.recovery_answer_edit_text)
        if (SettingsManager.getInstance().hasSecurityAnswer()) {
            answerEditText.setText(SettingsManager.getInstance().securityAnswer)
        }
        questionTextView.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        skipButton.setOnClickListener(this)
        selectedIndex = SettingsManager.getInstance().securityQuestionNumber
        // The stored number is used directly as an array index, so a value outside 0 until
        // choices.size throws here.
        questionTextView.text = choices[selectedIndex]
    }

    private fun showQuestionDialog() {
        val values = resources.getStringArray(R.array.security_questions)
        AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(values, selectedIndex, DialogInterface.OnClickListener { dialog, which ->
                    selectedIndex = which
                    questionTextView.text = values[which]
                    // Clearing the field stops an answer typed for one question from being saved
                    // under another.
                    answerEditText.setText("")
                    dialog.dismiss()
                })
                .show()
    }

    override fun onClick(v: View?) {
        if (v == saveButton) {
            saveAnswer()
        } else if (v == questionTextView) {
            showQuestionDialog()
        } else if (v == skipButton) {
            finish()
        }
    }

    private fun saveAnswer() {

        // isBlank rejects both empty and whitespace-only input such as "  ". In that case nothing
        // is stored and the field shows an error instead.
        if (!answerEditText.text.isBlank()) {
            SettingsManager.getInstance().securityQuestionNumber = selectedIndex
            SettingsManager.getInstance().securityAnswer = answerEditText.text.toString()
            finish()
        } else {
            findViewById<TextInputLayout>(R.id.recovery_answer).error = "Answer not set"
        }
    }
}
