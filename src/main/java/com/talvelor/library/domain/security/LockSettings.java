/*
 * Holds both lock credentials, a pattern string and a PIN string, together with the SecurityType
 * that picks which one is active and the style for PIN entry. getPassword returns the credential
 * for the active type. The factories fill the unused credential with an empty string, and leave
 * the style null when the type is not PIN. LockPreferences stores instances as Gson JSON and reads
 * them back.
 */
package com.talvelor.library.domain.security;

public class LockSettings {

    private String pattern;
    private String pin;
    private PinStyle pinStyleType;
    private SecurityType securityType;

    /**
     * Leaves every field null, including securityType, which getPassword switches on.
     */
    public LockSettings() {
    }

    public LockSettings(String pattern, String pin, SecurityType securityType, PinStyle pinstyleType) {
        this.pattern = pattern;
        this.pin = pin;
        this.securityType = securityType;
        this.pinStyleType = pinstyleType;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPinStyleType(PinStyle pinStyleType) {
        this.pinStyleType = pinStyleType;
    }

    public PinStyle getPinStyleType() {
        return pinStyleType;
    }

    public SecurityType getSecurityType() {
        return securityType;
    }

    public void setSecurityType(SecurityType securityType) {
        this.securityType = securityType;
    }

    /**
     * securityType must be non-null here, since switching on a null enum throws
     * NullPointerException. UNDEFINED falls through to the empty string.
     */
    public String getPassword() {
        switch (securityType) {
            case PIN: return pin;
            case PATTERN: return pattern;
        }

        return "";
    }

    public static LockSettings createForPin(String pin, PinStyle pinStyleType) {
        return new LockSettings("", pin, SecurityType.PIN, pinStyleType);
    }

    public static LockSettings createForPattern(String pattern) {
        return new LockSettings(pattern, "", SecurityType.PATTERN, null);
    }

    public static LockSettings createEmpty() {
        return new LockSettings("", "", SecurityType.UNDEFINED, null);
    }
}
