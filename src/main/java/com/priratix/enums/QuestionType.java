package com.priratix.enums;

/**
 * Question kinds; each value is the Parse class name of the question.
 */
public enum QuestionType {
    PRICE("PriceQuestion"),
    NUMBER("NumberQuestion"),
    STRING("StringQuestion"),
    BOOLEAN("BooleanQuestion"),
    CHOICE("ChoiceQuestion"),
    PHOTO("PhotoQuestion"),
    STOPWATCH("StopwatchQuestion"),
    AB("ABQuestion");

    private final String value;

    QuestionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches the class name ignoring case. Returns null for an unknown or null name.
     */
    public static QuestionType fromString(String value) {
        for (QuestionType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
