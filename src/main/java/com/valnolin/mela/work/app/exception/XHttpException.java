/*
 * A checked exception that carries only a message and no cause.
 */
package com.valnolin.mela.work.app.exception;

public class XHttpException extends Exception {
    public XHttpException(String message) {
        super(message);
    }
}
