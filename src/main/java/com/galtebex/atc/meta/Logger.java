package com.galtebex.atc.meta;

/**
 * Writes each message to standard output with its level in front, for example
 * "[WARN] Port p has null direction".
 */
public class Logger
{
    public void info(String message) {
        write("INFO", message);
    }
    
    public void warn(String message) {
        write("WARN", message);
    }
    
    public void error(String message) {
        write("ERROR", message);
    }
    
    public void status(String message) {
        write("STATUS", message);
    }
    
    private void write(String level, String message) {
        System.out.println("[" + level + "] " + message);
    }
}
