package com.github.renvalix.changelog.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The errors found in a changelog, each with its line number (0 when it has none) and its text.
 */
public class ChangelogErrorList {
    /** The line numbers, in the order of the errors */
    private final List<Integer> lineNumbers = new ArrayList<>();
    /** The error texts */
    private final List<String> errors = new ArrayList<>();


    /**
     * Add an error
     *
     * @param lineNumber the line number, 0 when the error has none
     * @param text the error text
     */
    public void add(int lineNumber, String text) {
        lineNumbers.add(lineNumber);
        errors.add(text);
    }


    /**
     * Add all errors of another list
     *
     * @param errorList the other list
     */
    public void addAll(ChangelogErrorList errorList) {
        lineNumbers.addAll(errorList.lineNumbers);
        errors.addAll(errorList.errors);
    }


    /**
     * Tell if there are no errors
     *
     * @return true if the list is empty
     */
    public boolean isEmpty() {
        return errors.isEmpty();
    }


    /**
     * Get the error texts
     *
     * @return the error texts
     */
    public List<String> getErrors() {
        return Collections.unmodifiableList(errors);
    }


    /**
     * Get the line numbers of the errors
     *
     * @return the line numbers, 0 for an error without one
     */
    public List<Integer> getLineNumbers() {
        return Collections.unmodifiableList(lineNumbers);
    }


    /**
     * Prepare the errors as text, each on its own line
     *
     * @return the errors as text
     */
    public String prepareString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < errors.size(); i++) {
            if (i > 0) {
                result.append('\n');
            }
            if (lineNumbers.get(i) > 0) {
                result.append("Line ").append(lineNumbers.get(i)).append(": ");
            }
            result.append(errors.get(i));
        }
        return result.toString();
    }
}
