/*
 * Decides whether two S-expressions are equal. Nulls and values of different runtime classes are
 * settled directly; otherwise a strategy found for the first value's class compares them, and the
 * factory is handed this tester.
 */
package lisp.equality;

import lisp.Sexpression;
import lisp.equality.strategy.EqualityStrategy;
import lisp.equality.strategy.StrategyFactory;

/**
 * Runs test to detect equality between S-expressions.
 */
public final class EqualityTest {

  private final StrategyFactory strategyfactory = new StrategyFactory(this);

  public boolean areEqual(Sexpression sexpression1, Sexpression sexpression2) {
    if (sexpression1 == null) return sexpression2 == null;
    if (sexpression2 == null) return false;
    if (sexpression1.getClass() != sexpression2.getClass()) return false;
    EqualityStrategy<Sexpression> strategy = strategyfactory.findStrategyFor(sexpression1);
    return strategy.areEqual(sexpression1, sexpression2);
  }

}
