package lisp.junction;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import lisp.Channel;
import lisp.Chars;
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
    lock.release();
    run(3);
    assertEquals(java.util.Arrays.asList(null, new Chars("released"), null), values);
  }

  @Test
  void receiveOverTwoChannels() throws Exception {
    Channel channel1 = new Channel();
    Channel channel2 = new Channel();
    ChannelJunction.receive(queue, succeed, null, Long.MAX_VALUE, channel1, channel2);
    channel2.send(new Chars("value"));
    channel1.send(new Chars("kept"));
    ChannelJunction.receive(queue, succeed, null, Long.MAX_VALUE, channel1, channel2);
    ChannelJunction.receive(queue, succeed, null, Long.MAX_VALUE, channel1, channel2);
    channel1.close();
    channel2.close();
    ChannelJunction.receive(queue, succeed, null, 100, new Channel());
    long start = System.currentTimeMillis();
    run(4);
    assertTrue(System.currentTimeMillis() - start >= 90);
    assertEquals(java.util.Arrays.asList(new Chars("value"), new Chars("kept"), null, null), values);
  }
}
