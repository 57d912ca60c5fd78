// A plain stand-in of the EZVIZ UIKit's EZUIError (com.ezvizuikit.open); no real service here.
package com.ezvizuikit.open;

public class EZUIError {
    private final String errorString;

    public EZUIError(String errorString) {
        this.errorString = errorString;
    }

    public String getErrorString() {
        return errorString;
    }
}
