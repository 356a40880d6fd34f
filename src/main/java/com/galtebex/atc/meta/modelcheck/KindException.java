package com.galtebex.atc.meta.modelcheck;

/** A fault in the model or its contracts that stops the Kind generation. */
public class KindException extends RuntimeException
{
    public KindException(String message)
    {
        super(message);
    }
    
    public KindException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
