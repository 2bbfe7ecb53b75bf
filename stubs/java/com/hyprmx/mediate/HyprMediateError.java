// Stand-in for the HyprMX mediation SDK: an error report.
package com.hyprmx.mediate;

public class HyprMediateError {
    private final String message;

    HyprMediateError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
