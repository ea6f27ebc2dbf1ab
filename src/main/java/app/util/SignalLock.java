package app.util;

/**
 * A stored one-shot signal: a signal sent before the wait is kept, but several signals merge into
 * one.
 */
public class SignalLock {
    public final Object lock = new Object();
    public boolean signaled;

    public void signal() {
        synchronized (lock) {
            signaled = true;
            lock.notifyAll();
        }
    }

    // Returns at once if a signal is pending, otherwise waits for the next one.
    public void awaitSignal() {
        synchronized (lock) {
            if (signaled) {
                signaled = false;
                return;
            }
            try {
                while (!signaled) lock.wait();
            } catch (InterruptedException e) {
                // An interrupt is rethrown as an unchecked exception.
                throw new RuntimeException(e);
            }
            // Consumes the signal, so notifyAll lets only the first waiter through and the others
            // wait again.
            signaled = false;
        }
    }
}
