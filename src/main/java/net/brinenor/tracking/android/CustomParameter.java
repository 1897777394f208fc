package net.brinenor.tracking.android;

/**
 * A named value sent with a custom event.
 */
public class CustomParameter {

    /**
     * Package-visible so CustomEventRequest can build the _cp_ key from it.
     */
    final String name;
    private final String value;

    public CustomParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
