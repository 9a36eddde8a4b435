/*
 * Checks that execute on a BoundedExecutor with one thread blocks its caller while that thread is
 * busy: the first task waits on a latch that a helper thread opens after 300 ms, so the second
 * execute cannot return sooner.
 */
package lisp.circuit.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class BoundedExecutorTest {

  @Test
  void submitterWaitsWhileEveryThreadIsBusy() throws Exception {
    BoundedExecutor executor = new BoundedExecutor(1);
    CountDownLatch release = new CountDownLatch(1);
    CountDownLatch done = new CountDownLatch(2);
    executor.execute(() -> {
      try {
        release.await();
      } catch (InterruptedException e) {
      }
      done.countDown();
    });
    new Thread(() -> {
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
      }
      release.countDown();
    }).start();
    long start = System.currentTimeMillis();
    executor.execute(done::countDown);
    // The bound is below 300 ms because the helper's sleep starts before start is read.
    assertTrue(System.currentTimeMillis() - start >= 250);
    assertTrue(done.await(5, TimeUnit.SECONDS));
    executor.shutdown();
  }
}
