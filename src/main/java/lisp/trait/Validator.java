/*
 * Checks classes and generic-function methods against everything validated before. Each
 * validateClass or validateMethod call runs under one lock shared by all instances. It rebuilds
 * two indexes from the remembered classes and functions, adds the candidate, and runs validate,
 * which throws ValidationException on the first conflict. Only a candidate that passes is
 * remembered, and the remembered classes and functions are held weakly, so the indexes reflect
 * only what is still reachable.
 */
package lisp.trait;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import lisp.GenericFunction;
import lisp.GuardedMethod;
import lisp.List;
import lisp.Sexpression;
import lisp.SimpleClass;

/** validates classes with regard to their super classes and
	methods with regard to their specializers */
public final class Validator {
	private final static Object lock = new Object();

	// references to all simple classes that have been validated
	private final ListOfReference<SimpleClass> simpleclasses;

	// references to all generic functions that have methods
	private final ListOfReference<GenericFunction> functions;

	// set of guarded methods by function
	private MapOfSet<GenericFunction, GuardedMethod> methodsbyfunction;

	// set of subclasses by class
	private MapOfSet<SimpleClass, SimpleClass> subclassesbyclass;

	/** constructor */
	/* package */ Validator(ListOfReference<SimpleClass> simpleclasses, ListOfReference<GenericFunction> functions) {
		this.simpleclasses = simpleclasses;
		this.functions = functions;
		this.methodsbyfunction = new MapOfSet<GenericFunction, GuardedMethod>(simpleclasses.size());
		this.subclassesbyclass = new MapOfSet<SimpleClass, SimpleClass>(functions.size());
	}

	/** returns true if any element in set1 is in set2 and not a trait */
	private static boolean intersect(Set<SimpleClass> simpleclasses1, Set<SimpleClass> simpleclasses2) {
		// Iterates the smaller set and probes the larger; the swap recurses at most once. Traits
		// are skipped, so sets {A, T} and {T, B}, with T a trait, do not intersect.
		if (simpleclasses1.size() > simpleclasses2.size()) {
			return intersect(simpleclasses2, simpleclasses1);
		}
		for (SimpleClass simpleclass : simpleclasses1) {
			if (isTrait(simpleclass)) {
				continue;
			}

			if (simpleclasses2.contains(simpleclass)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isTrait(Sexpression sexpression) {
		// Specializer positions may be null, which never counts as a trait.
		if (sexpression == null) {
			return false;
		}
		return "trait".equals(sexpression.getType());
	}

	/** returns true if any of the two classes is compatible to the other */
	private static boolean areRelated(SimpleClass simpleclass1, SimpleClass simpleclass2) {
		return simpleclass1.isCompatibleTo(simpleclass2) || simpleclass2.isCompatibleTo(simpleclass1);
	}

	private static String createConflictingMethodsMessage(
		GenericFunction function,
		GuardedMethod method1,
		GuardedMethod method2) {

		String specializers1 = method1.getSpecializers().toString();
		String specializers2 = method2.getSpecializers().toString();
		// Sorting the two strings gives the same message whichever method of the pair was found
		// first.
		if (specializers1.compareTo(specializers2) > 0) {
			String help = specializers2;
			specializers2 = specializers1;
			specializers1 = help;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("method with specializers ");
		builder.append(specializers1);
		builder.append(" ");
		builder.append("conflicts with method with specializers ");
		builder.append(specializers2);
		builder.append(" ");
		builder.append("in generic function ");
		builder.append(function.getFunctionName());
		return builder.toString();
	}

	private static String createConflictingClassesMessage(
		SimpleClass simpleclass,
		SimpleClass superclass1,
		SimpleClass superclass2) {

		String name1 = superclass1.toString();
		String name2 = superclass2.toString();
		if (name1.compareTo(name2) > 0) {
			String help = name2;
			name2 = name1;
			name1 = help;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("superclasses ");
		builder.append(name1);
		builder.append(" and ");
		builder.append(name2);
		builder.append(" of class ");
		builder.append(simpleclass);
		builder.append(" are related");
		return builder.toString();
	}

	public void validateClass(SimpleClass simpleclass) {
		synchronized (lock) {
			prepare();
			prepare(simpleclass);
			validate();
			// Reached only if validate did not throw. add does not check for duplicates, so
			// validating a class again appends another reference; the subclass sets absorb the
			// repeat.
			simpleclasses.add(simpleclass);
		}
	}

	public void validateMethod(GenericFunction function, GuardedMethod method) {
		synchronized (lock) {
			prepare();
			prepare(function, method);
			validate();
			// A function is recorded once, and its methods are read back from getMethods on every
			// later prepare.
			functions.addIfNew(function);
		}
	}

	private void prepare() {
		// Fresh maps drop classes and functions that are no longer reachable, and iterating the
		// weak lists also prunes their cleared references.
		methodsbyfunction = new MapOfSet<GenericFunction, GuardedMethod>(functions.size());
		subclassesbyclass = new MapOfSet<SimpleClass, SimpleClass>(simpleclasses.size());
		for (SimpleClass simpleclass : simpleclasses) {
			prepare(simpleclass);
		}
		for (GenericFunction function : functions) {
			List methods = function.getMethods();
			while (methods != null) {
				GuardedMethod method = (GuardedMethod) methods.first();
				if (method != null) {
					prepare(function, method);
				}
				methods = methods.rest();
			}
		}
	}

	private void prepare(SimpleClass subclass) {
		// Registers the class as a key even without subclasses, so validate still checks its own
		// superclasses.
		subclassesbyclass.initIfNeeded(subclass);
		List superclasses = subclass.getSuperclasses();
		while (superclasses != null) {
			SimpleClass superclass = (SimpleClass) superclasses.first();
			// Stores the reverse edge, from superclass to subclass, which findSubclasses walks
			// downward; the superclass also becomes a key.
			subclassesbyclass.add(superclass, subclass);
			superclasses = superclasses.rest();
		}
	}

	private void prepare(GenericFunction function, GuardedMethod method) {
		methodsbyfunction.add(function, method);
	}

	private void validate() {
		// examine the class hierarchy
		Set<SimpleClass> subclasses = subclassesbyclass.keySet();
		for (SimpleClass simpleclass : subclasses) {
			List superclasses1 = simpleclass.getSuperclasses();
			while (superclasses1 != null) {
				SimpleClass superclass1 = (SimpleClass) superclasses1.first();
				superclasses1 = superclasses1.rest();
				// The inner walk starts after superclass1, so each unordered pair is compared
				// once; for superclasses (A B C) the pairs are A-B, A-C and B-C.
				List superclasses2 = superclasses1;
				while (superclasses2 != null) {
					SimpleClass superclass2 = (SimpleClass) superclasses2.first();
					if (areRelated(superclass1, superclass2)) {
						throw new ValidationException(createConflictingClassesMessage(simpleclass, superclass1, superclass2));
					}

					superclasses2 = superclasses2.rest();
				}
			}
		}

		// examine the generic functions
		Set<Map.Entry<GenericFunction, Set<GuardedMethod>>> entries1 = methodsbyfunction.entrySet();
		for (Map.Entry<GenericFunction, Set<GuardedMethod>> entry1 : entries1) {
			GenericFunction function = entry1.getKey();
			Set<GuardedMethod> methods1 = entry1.getValue();
			for (GuardedMethod method1 : methods1) {
				// Both orders of each pair are tried, and each method also meets itself, which
				// inConflict rejects at once.
				for (GuardedMethod method2 : methods1) {
					if (inConflict(method1, method2)) {
						throw new ValidationException(createConflictingMethodsMessage(function, method1, method2));
					}
				}
			}
		}
	}

	/** returns true if method1 and method2 are in conflict */
	private boolean inConflict(GuardedMethod method1, GuardedMethod method2) {
		if (method1 == method2) {
			return false;
		}

		if (method1.getParameterCount() != method2.getParameterCount()) {
			return false;
		}

		List specializers1 = method1.getSpecializers();
		List specializers2 = method2.getSpecializers();

		if (!matchSameArguments(specializers1, specializers2)) {
			// if the methods don't work on the same arguments,
			// they cannot be in conflict
			return false;
		}

		while (specializers1 != null && specializers2 != null) {
			Sexpression specializer1 = specializers1.first();
			Sexpression specializer2 = specializers2.first();

			// A conflict needs both specializers at some position to be unrelated traits. Take
			// traits T1 and T2 that are both superclasses of class C. Methods specialized on T1
			// and on T2 both accept a C argument, and neither trait is more specific, so they
			// conflict.
			if (isTrait(specializer1) && isTrait(specializer2)) {
				SimpleClass simpleclass1 = (SimpleClass) specializer1;
				SimpleClass simpleclass2 = (SimpleClass) specializer2;
				if (!areRelated(simpleclass1, simpleclass2)) {
					return true;
				}
			}

			specializers1 = specializers1.rest();
			specializers2 = specializers2.rest();
		}

		return false;
	}

	private boolean matchSameArguments(List specializers1, List specializers2) {
		while (specializers1 != null && specializers2 != null) {
			// Every non-null specializer must be a SimpleClass, or the cast throws
			// ClassCastException; the walk stops at the end of the shorter list.
			SimpleClass specializer1 = (SimpleClass) specializers1.first();
			SimpleClass specializer2 = (SimpleClass) specializers2.first();
			if (specializer1 == null || specializer2 == null) {
				// ignore positions with missing specializers
			} else if (!haveCommonSubclass(specializer1, specializer2)) {
				// One position with no common non-trait subclass means no argument list can match
				// both methods.
				return false;
			}

			specializers1 = specializers1.rest();
			specializers2 = specializers2.rest();
		}

		return true;
	}

	private boolean haveCommonSubclass(SimpleClass simpleclass1, SimpleClass simpleclass2) {
		// Each set includes its starting class, so if non-trait B extends A, then A and B share B.
		Set<SimpleClass> subclasses1 = findSubclasses(simpleclass1);
		Set<SimpleClass> subclasses2 = findSubclasses(simpleclass2);
		return intersect(subclasses1, subclasses2);
	}

	private Set<SimpleClass> findSubclasses(SimpleClass simpleclass) {
		HashSet<SimpleClass> allsubclasses = new HashSet<SimpleClass>();

		LinkedList<SimpleClass> agenda = new LinkedList<>();
		agenda.addFirst(simpleclass);
		// Breadth-first walk down the subclass index: addFirst with removeLast makes a queue, and
		// the visited check stops repeats and cycles.
		while (!agenda.isEmpty()) {
			SimpleClass superclass = agenda.removeLast();
			if (allsubclasses.contains(superclass)) {
				continue;
			}

			allsubclasses.add(superclass);

			Set<SimpleClass> subclasses = subclassesbyclass.get(superclass);
			if (subclasses == null) {
				continue;
			}
			subclasses.forEach(agenda::addFirst);
		}

		return allsubclasses;
	}
}
