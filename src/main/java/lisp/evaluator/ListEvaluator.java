/*
 * Evaluates one call without blocking between steps. The head and then each argument are evaluated
 * through the runnable queue, each with a Waiting continuation for its position. The value comes
 * back through receive, which stores it and starts the next position. When every position is
 * filled, the function is applied with the original continuations.
 */
package lisp.evaluator;

import lisp.CannotEvalException;
import lisp.Function;
import lisp.List;
import lisp.Sexpression;
import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.continuation.TraceBuilder;
import lisp.environment.Environment;

/**
 * Evaluates a function call: the first element must give a Function that accepts the number of
 * arguments; the arguments are evaluated left to right, except those the function quotes, and
 * then the function is applied.
 */
public final class ListEvaluator extends Evaluator {

  private final RunnableQueue runnablequeue;
  private final List list;
  private final int argumentcount;
  private final Sexpression[] arguments;
  private Function function;
  private List rest;

  public ListEvaluator(RunnableQueue runnablequeue, Environment environment, List list,
                       SuccessContinuation succeed, FailureContinuation fail) {
    super(environment, succeed, fail);
    this.runnablequeue = runnablequeue;
    this.list = list;
    // The head is not an argument, so (f a b) gives 2.
    this.argumentcount = List.length(list) - 1;
    this.arguments = new Sexpression[argumentcount];
  }

  public void run() {
    rest = list.rest();
    // Position -1 marks the head's value.
    evaluate(list.first(), new Waiting(-1));
  }

  /**
   * nil is null, so it succeeds at once with nothing queued.
   */
  private void evaluate(Sexpression sexpression, Waiting waiting) {
    if (sexpression == null)
      waiting.succeed(null);
    else
      sexpression.enQueueEvaluator(runnablequeue, environment, waiting, fail);
  }

  /**
   * For (f a b): -1 checks f and its count of 2; 0 stores a and starts b; 1 stores b; next is 2,
   * so f is applied. With no arguments, the head's own step applies at once.
   */
  private void receive(int position, Sexpression value) {
    if (position < 0) {
      if (!(value instanceof Function)) {
        fail((value == null ? "nil" : value) + " is not a function");
        return;
      }
      function = (Function) value;
      if (!function.acceptsArgumentCount(argumentcount)) {
        fail(function + " does not accept " + argumentcount + " arguments");
        return;
      }
    } else {
      arguments[position] = value;
    }
    var next = position + 1;
    // Checked before rest is read, so rest is never read past the last element.
    if (next == argumentcount) {
      function.apply(runnablequeue, environment, arguments, succeed, fail);
      return;
    }
    var element = rest.first();
    rest = rest.rest();
    // A quoted element goes straight back into receive as its own value, unevaluated.
    if (function.mustBeQuoted(next))
      receive(next, element);
    else
      evaluate(element, new Waiting(next));
  }

  private void fail(String message) {
    // The trace begins with a new Waiting, so this call appears as its first entry when succeed is
    // not null.
    var builder = new TraceBuilder(new CannotEvalException(message), new Waiting(-1));
    builder.build();
    builder.invoke(fail);
  }

  /**
   * Waits for the value at one position of the list; it prints as the list.
   */
  private final class Waiting implements SuccessContinuation {

    private final int position;

    Waiting(int position) {
      this.position = position;
    }

    public void succeed(Sexpression value) {
      receive(position, value);
    }

    public SuccessContinuation getNext() {
      // Links into the outer continuation, which lets TraceBuilder walk the chain of waiting
      // evaluations.
      return succeed;
    }

    public String toString() {
      return list.toString();
    }
  }

}
