package android.support.annotation;

/** Stand-in for the support library's annotation aa (the same as Nullable); a marker with no members. */
public @interface aa {
}
