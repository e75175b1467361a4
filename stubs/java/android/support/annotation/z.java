package android.support.annotation;

/** Stand-in for the support library's annotation z (the same as NonNull); a marker with no members. */
public @interface z {
}
