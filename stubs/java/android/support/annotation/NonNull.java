package android.support.annotation;

/** Stand-in for the support library's annotation NonNull (the value is never null); a marker with no members. */
public @interface NonNull {
}
