/*
 * Collects validation failures as a list of child ValidationError entries, each with a step
 * number, a name and a value. One class serves as both the container and the entries: the
 * no-argument constructor creates the list, while the other constructors leave it null and let the
 * accessors create it on first use. isValid reports false once any entry has been added,
 * getErrors(int) filters entries by step, and the list's toString joins entry values with commas.
 */
package com.telrorix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * ValidationError adds support to keep track of all errors
 * in a validation. To use push errors onto the list by using addError().
 * To check for errors isValid()
 */
public class ValidationError implements Serializable
{

    /**
     * Fetched once when the class loads, which also writes a single info line at that time.
     */
    private static Logger logger = initializeLogger();

    private static Logger initializeLogger()

    {
        Logger logger = Logger.getLogger("library");
        logger.info("logger initialized!");
        return logger;
    }

    protected int step;
    protected String name;
    protected String value;
    protected boolean valid = true;
    protected ArrayList<ValidationError> errors;


    public ArrayList<ValidationError> getErrors() {
        errors = initArrayList(errors);
        return errors;
    }

    /**
     * Builds a new list of the entries whose step equals the argument, keeping their order and
     * skipping null entries; the result is empty, never null, when nothing matches.
     */
    public ArrayList<ValidationError> getErrors(int step) {
        errors = initArrayList(errors);
        ArrayList<ValidationError> stepErrors = null;
        stepErrors = initArrayList(stepErrors);
        ValidationError stepError = null;
        for (int i = 0; i < getErrors().size(); i++) {
            stepError = getErrors().get(i);
            if (stepError != null) {
                if (stepError.getStep() == step)
                    stepErrors.add(stepError);
            }
        }
        return stepErrors;
    }


    /**
     * Only this constructor creates the list up front.
     */
    public ValidationError() {
        errors = initArrayList(errors);
    }


    /**
     * A null argument is replaced by a new list on the next accessor call; a list passed in here
     * keeps its own toString rather than the comma-joining one.
     */
    public void setErrors(ArrayList<ValidationError> errors) {
        this.errors = errors;
    }

    /**
     * Entries added through addError(name, value) carry step -1 until this call gives them a step.
     */
    public void setErrorsStep(int step) {
        ValidationError stepError = null;
        for (int i = 0; i < getErrors().size(); i++) {
            stepError = getErrors().get(i);
            if (stepError != null) {
                stepError.setStep(step);
            }
        }
    }

    public void addError(ValidationError error) {
        errors = initArrayList(errors);
        errors.add(error);
    }

    public void addError(int step, String name, String value){
        errors = initArrayList(errors);
        errors.add(new ValidationError(step, name, value));
    }

    public void addError(String name, String value) {
        errors = initArrayList(errors);
        errors.add(new ValidationError(-1, name, value));
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getValue() {
        return value;
    }


    public void setValue(String value) {
        this.value = value;
    }


    public ValidationError(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public ValidationError(int step, String name, String value) {
        this.step = step;
        this.name = name;
        this.value = value;
    }


    /**
     * valid is recomputed on each call, so the field reflects only the most recent check;
     * getErrors never returns null here, so the size alone decides.
     */
    public boolean isValid() {

        if (getErrors() != null && getErrors().size() > 0)
            valid = false;
        else
            valid = true;

        return valid;

    }

    /**
     * Returns the argument when it is non-null; otherwise returns a new list whose toString gives
     * "a, b" for entries with the values a and b, and prints a null value as null.
     */
    protected ArrayList<ValidationError> initArrayList(ArrayList<ValidationError> initError) {
        if (initError == null) {
            // list whose toString joins the error values with ", "
            initError = new ArrayList<ValidationError>() {
                @Override
                public String toString() {
                    StringBuffer holdString = new StringBuffer("");
                    for (Iterator i = this.iterator(); i.hasNext();) {
                        holdString.append(((ValidationError) i.next()).getValue());
                        if (i.hasNext())
                            holdString.append(", ");
                    }
                    return holdString.toString();
                }
            };
        }
        return initError;
    }


}
