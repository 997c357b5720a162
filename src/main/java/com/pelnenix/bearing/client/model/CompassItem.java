package com.pelnenix.bearing.client.model;

public class CompassItem {

    /**
     * The kinds of content that a post can be shared from, by their table name.
     */
    public enum TableNameProvider {
        EVENTS("events"),
        SESSIONS("sessions"),
        ATTENDEES("attendees");

        private final String pluralForm;

        TableNameProvider(String pluralForm) {
            this.pluralForm = pluralForm;
        }

        public static TableNameProvider providerFor(String tableName) {
            for (TableNameProvider provider : values()) {
                if (provider.pluralForm.equals(tableName)) {
                    return provider;
                }
            }
            return null;
        }

        public String getPluralForm() {
            return pluralForm;
        }
    }
}
