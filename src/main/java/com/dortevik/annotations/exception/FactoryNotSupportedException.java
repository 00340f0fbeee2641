package com.dortevik.annotations.exception;

/**
 * Thrown when a factory is asked for a name it does not know.
 */
public class FactoryNotSupportedException extends RuntimeException {

    public FactoryNotSupportedException(String factory, String name) {
        super(factory + " does not support " + name);
    }
}
