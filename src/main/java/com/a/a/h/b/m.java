/*
 * Declares callbacks taking a drawable, a size callback, a request, an exception with a drawable,
 * or a resource with its animation; c_ returns a request.
 */
package com.a.a.h.b;

import android.graphics.drawable.Drawable;

public abstract interface m<R>
  extends com.a.a.e.h
{
  public static final int a_4 = Integer.MIN_VALUE;
  
  public abstract void a(Drawable drawable);
  
  public abstract void a(k sizeCallback);
  
  public abstract void a(com.a.a.h.c request);
  
  public abstract void a(Exception exception, Drawable drawable);
  
  public abstract void a(R resource, com.a.a.h.a.c<? super R> animation);
  
  public abstract com.a.a.h.c c_();
  
  public abstract void b(Drawable drawable);
}
