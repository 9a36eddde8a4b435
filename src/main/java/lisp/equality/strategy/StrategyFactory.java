package lisp.equality.strategy;

import lisp.AssociativeContainer;
import lisp.List;
import lisp.Sexpression;
import lisp.equality.EqualityTest;

/**
 * Finds the equality strategy for a value. Lists and containers compare their parts through the
 * test; everything else by equals.
 */
public final class StrategyFactory {

  private final EqualityStrategy<Sexpression> liststrategy;
  private final EqualityStrategy<Sexpression> containerstrategy;
  private final EqualityStrategy<Sexpression> defaultstrategy = Object::equals;

  public StrategyFactory(EqualityTest test) {
    this.liststrategy = new ListStrategy(test);
    this.containerstrategy = new AssociativeContainerStrategy(test);
  }

  public EqualityStrategy<Sexpression> findStrategyFor(Sexpression sexpression) {
    if (sexpression instanceof List) return liststrategy;
    if (sexpression instanceof AssociativeContainer) return containerstrategy;
    return defaultstrategy;
  }

}
