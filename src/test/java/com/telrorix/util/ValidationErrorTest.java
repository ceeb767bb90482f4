/*
 * Checks that ValidationError keeps errors with a step number, returns them in the order added,
 * filters them by step, and can move all of them to one step.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidationErrorTest {

    @Test
    void errorsAreKeptPerStepAndJoined() {
        ValidationError v = new ValidationError();
        assertTrue(v.isValid());
        assertEquals("", v.getErrors().toString());

        v.addError(1, "email", "Bad e-mail");
        // The form without a step files the error under step -1, as getErrors(-1) shows.
        v.addError("name", "No name");
        // Adding another ValidationError takes over its error together with its step, 2.
        v.addError(new ValidationError(2, "zip", "Bad zip"));
        v.addError(1, "phone", "Bad phone");
        assertFalse(v.isValid());
        // The list's toString joins the messages with ", ".
        assertEquals("Bad e-mail, No name, Bad zip, Bad phone", v.getErrors().toString());
        assertEquals("Bad e-mail, Bad phone", v.getErrors(1).toString());
        assertEquals("No name", v.getErrors(-1).toString());
        assertEquals("phone", v.getErrors(1).get(1).getName());
        assertTrue(v.getErrors(3).isEmpty());

        // setErrorsStep moves all four errors to step 5, which leaves step 1 empty.
        v.setErrorsStep(5);
        assertEquals(4, v.getErrors(5).size());
        assertTrue(v.getErrors(1).isEmpty());
    }
}
