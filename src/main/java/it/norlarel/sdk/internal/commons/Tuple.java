/*
 * Immutable fixed-size tuples whose fields are public and final. Each larger arity extends the
 * next smaller one, so a Tuple3 or Tuple4 can be used wherever a Tuple2 is expected, with only its
 * leading fields being read. Serialization succeeds only if the element values are themselves
 * serializable.
 */
package it.norlarel.sdk.internal.commons;

import java.io.Serializable;

public class Tuple
{
    public static class Tuple2<A, B> implements Serializable
    {
        public final A first;
        public final B second;

        public Tuple2(A first, B second)
        {
            this.first = first;
            this.second = second;
        }
    }

    public static class Tuple3<A, B, C> extends Tuple2<A, B> implements Serializable
    {
        public final C third;

        public Tuple3(A first, B second, C third)
        {
            super(first, second);
            this.third = third;
        }
    }

    public static class Tuple4<A, B, C, D> extends Tuple3<A, B, C> implements Serializable
    {
        public final D fourth;

        public Tuple4(A first, B second, C third, D fourth)
        {
            super(first, second, third);
            this.fourth = fourth;
        }
    }
}
