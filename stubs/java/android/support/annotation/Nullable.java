package android.support.annotation;

/** Stand-in for the support library's annotation Nullable (the value may be null); a marker with no members. */
public @interface Nullable {
}
