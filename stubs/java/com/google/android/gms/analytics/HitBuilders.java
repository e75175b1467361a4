/*
 * Builds analytics hits as plain maps with readable keys such as "type" and "category", unlike the
 * library, whose keys are field codes like "&t".
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders, written from this app's calls: each build() gives a
 * map with "type" (event, exception, screenview) and the fields that were set.
 */
public class HitBuilders {
    static class Hit {
        final Map<String, String> fields = new HashMap<>();

        Hit(String type) {
            fields.put("type", type);
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class EventBuilder extends Hit {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }
    }

    public static class ExceptionBuilder extends Hit {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            fields.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            fields.put("fatal", String.valueOf(fatal));
            return this;
        }
    }

    public static class ScreenViewBuilder extends Hit {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
