package com.github.renvalix.changelog.validator;

import com.github.renvalix.changelog.dto.ChangelogErrorList;

/**
 * Specifies a validation exception.
 */
public class ValidationException extends Exception {
    /** serialVersionUID */
    private static final long serialVersionUID = -291893037239967317L;
    /**
     * May be null, as the constructor accepts any list; toString() checks for that, and callers of
     * getValidationErrorList() need the same check.
     */
    private ChangelogErrorList validationErrorList;

    
    /**
     * Constructor for ValidationException
     *
     * @param message the message
     * @param validationErrorList the validation error list
     */
    public ValidationException(String message, ChangelogErrorList validationErrorList) {
        super(message);
        this.validationErrorList = validationErrorList;
    }

    
    /**
     * Get the validation error list
     *
     * @return the validation error list
     */
    public ChangelogErrorList getValidationErrorList() {
        return validationErrorList;
    }

    
    /**
     * @see java.lang.Throwable#toString()
     */
    @Override
    public String toString() {
        String result = getMessage();
        // Without an error list the text is only the message; otherwise the prepared list follows
        // on a new line.
        if (validationErrorList != null) {
            result += "\n" + validationErrorList.prepareString(); 
        }
        
        return result;
    }
}
