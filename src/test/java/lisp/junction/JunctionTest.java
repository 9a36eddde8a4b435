/*
 * Drives FutureJunction, LockJunction and ChannelJunction.receive with one continuation that
 * appends each delivered value to values, and with a RunnableQueue that holds the junctions'
 * continuation calls. run executes a set number of queued tasks on the test thread, and values
 * then shows their order. A marker task put straight on the queue shows where a delivery fell in
 * that order.
 */
package lisp.junction;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import lisp.Channel;
import lisp.Chars;
import lisp.Rational;
import lisp.Sexpression;
import lisp.concurrent.RunnableQueue;
import lisp.continuation.SuccessContinuation;

class JunctionTest {

  private final RunnableQueue queue = new RunnableQueue();
  private final ArrayList<Sexpression> values = new ArrayList<>();
  private final SuccessContinuation succeed = new SuccessContinuation() {
    public void succeed(Sexpression value) {
      values.add(value);
    }

    public SuccessContinuation getNext() {
      return null;
    }
  };

  private void run(int count) throws InterruptedException {
    for (int i = 0; i < count; i++) queue.take().run();
  }

  @Test
  void futureGivesEveryWaiterTheFirstValue() throws Exception {
    FutureJunction future = new FutureJunction() { };
    future.addWaiter(queue, succeed, null);
    future.succeed(new Chars("first"));
    future.succeed(new Chars("second"));
    // The second succeed is ignored, and a waiter added after the value is set still gets it, so
    // two tasks are queued, both with first.
    future.addWaiter(queue, succeed, null);
    run(2);
    assertEquals(java.util.List.of(new Chars("first"), new Chars("first")), values);
  }

  @Test
  void lockWaitsForRelease() throws Exception {
    LockJunction lock = new LockJunction() { };
    lock.release();
    lock.addAcquirer(queue, succeed, null);
    lock.addAcquirer(queue, succeed, null);
    queue.add(() -> values.add(new Chars("released")));
    // The first acquirer takes the free lock at once. The second is queued only on this release,
    // which is why its null follows the marker.
    lock.release();
    run(3);
    assertEquals(Arrays.asList(null, new Chars("released"), null), values);
  }

  @Test
  void receiveOverTwoChannels() throws Exception {
    Channel channel1 = new Channel();
    Channel channel2 = new Channel();
    ChannelJunction.receive(queue, succeed, null, Long.MAX_VALUE, channel1, channel2);
    channel2.send(new Chars("value"));
    // With no receiver waiting, kept stays in channel1 and the next receive takes it at once.
    channel1.send(new Chars("kept"));
    ChannelJunction.receive(queue, succeed, null, Long.MAX_VALUE, channel1, channel2);
    ChannelJunction.receive(queue, succeed, null, Long.MAX_VALUE, channel1, channel2);
    // Closing channel1 alone does not end the third receive; it gets null only once channel2 is
    // closed too.
    channel1.close();
    channel2.close();
    ChannelJunction.receive(queue, succeed, null, 100, new Channel());
    long start = System.currentTimeMillis();
    // The fourth task is the 100 ms timeout on an unused channel, so an extra null from a close
    // would have ended run early.
    run(4);
    assertTrue(System.currentTimeMillis() - start >= 90);
    assertEquals(Arrays.asList(new Chars("value"), new Chars("kept"), null, null), values);
  }

  @Test
  void channelUnderConcurrentUse() throws Exception {
    Channel channel = new Channel();
    var pool = Executors.newFixedThreadPool(8);
    var tasks = new ArrayList<Future<?>>();
    for (int t = 0; t < 4; t++) {
      // Disjoint ranges cover 0 to 19999, so 20000 distinct values show that none was lost or
      // doubled.
      int base = t * 5000;
      tasks.add(pool.submit(() -> {
        for (int i = 0; i < 5000; i++) channel.send(new Rational(base + i));
      }));
      tasks.add(pool.submit(() -> {
        for (int i = 0; i < 5000; i++) ChannelJunction.receive(queue, succeed, null, Long.MAX_VALUE, channel);
      }));
    }
    for (var task : tasks) task.get();
    pool.shutdown();
    // The marker is queued after all sender and receiver tasks finished, so finding it at index
    // 20000 shows that every delivery was queued by then.
    queue.add(() -> values.add(null));
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> run(20001));
    assertNull(values.get(20000));
    assertEquals(20000, new HashSet<>(values.subList(0, 20000)).size());
  }

  @Test
  void closedChannelStaysClosed() throws Exception {
    Channel channel1 = new Channel();
    Channel channel2 = new Channel();
    ChannelJunction.receive(queue, succeed, null, Long.MAX_VALUE, channel1, channel2);
    channel1.close();
    channel1.close();
    // A second close adds nothing, and late is not delivered: the receive on closed channel1 gets
    // null at once, while the two-channel receive waits for value on channel2.
    channel1.send(new Chars("late"));
    ChannelJunction.receive(queue, succeed, null, Long.MAX_VALUE, channel1);
    channel2.send(new Chars("value"));
    run(2);
    assertEquals(Arrays.asList(null, new Chars("value")), values);
  }
}
