/*
 * Builds a registration holding a customizer class name and a field class name from a layer
 * entry's attribute map. The processor in the util package writes those two attributes and names
 * createFieldCustomizerRegistration as the entry's instance factory.
 */
package com.im.commons.nbcommons;

import java.util.Map;

/**
 * Erzeugt Registrierungen aus den Attributen {@value #CUSTOMIZER} und
 * {@value #FIELDS} der Layer-Einträge.
 */
public final class FieldCustomizerSupport {

    public static final String CUSTOMIZER = "customizer";
    public static final String FIELDS = "fields";

    private FieldCustomizerSupport() {
    }

    /**
     * Both values are cast to String, so a non-String attribute throws ClassCastException, and a
     * missing key gives a null member.
     */
    public static FieldCustomizerRegistration createFieldCustomizerRegistration(Map attr) {
        String customizer = (String) attr.get(CUSTOMIZER);
        String field = (String) attr.get(FIELDS);
        return new FieldCustomizerRegistration(customizer, field);
    }

    public static class FieldCustomizerRegistration {

        private final String customizer;
        private final String field;

        public FieldCustomizerRegistration(String customizer, String field) {
            this.customizer = customizer;
            this.field = field;
        }

        public String getCustomizer() {
            return customizer;
        }

        public String getField() {
            return field;
        }

    }
}
