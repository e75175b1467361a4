/*
 * Stores a width and height when a(int, int) is called, dropping its view helper, and gives each
 * caller of a(T, int, int) its own copy, or null before then. a(View) builds a helper around the
 * view with this object as its size callback, but only while neither a size nor a helper exists.
 */
package com.a.a.j;

import android.view.View;

import com.a.a.n;

import java.util.Arrays;

public class j<T>
  implements com.a.a.h.b.k, n.b<T>
{
  private int[] a;
  private a b;
  
  public j() {}
  
  public j(View view)
  {
    a(view);
  }
  
  @Override
  public int[] a(T item, int width, int height)
  {
    return a == null ? null : Arrays.copyOf(a, a.length);
  }
  
  @Override
  public void a(int width, int height)
  {
    a = new int[] { width, height };
    b = null;
  }
  
  public void a(View view)
  {
    if ((a == null) && (b == null)) {
      b = new a(view, this);
    }
  }
  
  // Measures the view and reports its size back to the given callback.
  private static final class a
    extends com.a.a.h.b.n<View, Object>
  {
    public a(View view, com.a.a.h.b.k sizeCallback)
    {
      super(view);
      a(sizeCallback);
    }
    
    @Override
    public void a(Object resource, com.a.a.h.a.c animation) {}
  }
}
