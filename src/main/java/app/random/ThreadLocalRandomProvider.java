/*
 * Returns the calling thread's ThreadLocalRandom from c(), first passing it to m_2.e with the
 * label "current()".
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import t7.m_2;
import w7.a_2;

public final class ThreadLocalRandomProvider extends a_2 {
    @Override
    public Random c() {
        final ThreadLocalRandom r = ThreadLocalRandom.current();
        m_2.e(r, "current()");
        return r;
    }
}
