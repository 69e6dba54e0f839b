/*
 * Pairs a question text with its answer. Both fields are public, so direct access and the getters
 * see the same values.
 */
package com.talvelor.library.util;

public class SecurityQuestion {

    public String question;
    public String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public SecurityQuestion (String question, String answer) {
        this.question = question;
        this.answer = answer;
    }
}
